/*
 * Calls the card-wallet endpoints under AppUtils.vipBaseUrl rather than apiBaseUrl: recharge and
 * expense lists, the user's cards, SMS binding send and verify, and payment submission. Each
 * method sets the shared static url and params and sends a GET through RequestManager, with the
 * reply delivered to the caller's DataLoadListener.
 */
package org.garrorio.app.model.api.request;

import java.util.TreeMap;

import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;

public class WalletApi {
    /**
     * Holds only the latest endpoint; every method writes it before reading it.
     */
    private static String url;
    /**
     * A new map per call, so nothing from one request reaches the next.
     */
    private static TreeMap<String,String> params;

    public static void getRechargeList(int page, String cardNumber, DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/expend/rlist";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        // The list calls use card_number as the key, while the SMS calls use cardNumber.
        params.put("card_number", cardNumber);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void sendSms(String cardNumber, DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/BindSms/sms";
        params = new TreeMap<String, String>();
        // The card number is sent under cardNumber here, not card_number.
        params.put("cardNumber", cardNumber);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getUserCards(DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/user/userCardList";
        params = new TreeMap<String, String>();
        // No parameters are added; the request carries none of its own.
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getExpendList(int page, String cardNumber, DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/expend/dlist";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("card_number", cardNumber);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void verifySmsCode(String cardNumber, String code, DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/BindSms/smsVerification";
        params = new TreeMap<String, String>();
        params.put("cardNumber", cardNumber);
        // The SMS code goes with the same cardNumber key used by sendSms.
        params.put("code", code);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void submitExpend(String cardNumber, String orderId,String orderNumber, float total, DataLoadListener listener){
        url = AppUtils.vipBaseUrl+"/expend/expend";
        params = new TreeMap<String, String>();
        params.put("card_number", cardNumber);
        params.put("order_id", orderId);
        // area, service_id, service and comment are fixed literals; only card number, order id,
        // order number and amount change between calls.
        params.put("area", "电商");
        params.put("service_id","999");
        params.put("service", "电商");
        params.put("comment", "");
        // The order number is sent under location, not under an order key.
        params.put("location", orderNumber);
        // The amount goes as float text, e.g. 99.9f is sent as "99.9" and 100f as "100.0".
        params.put("money", String.valueOf(total));
        RequestManager.getInstance().get(url, params, listener);
    }
}
