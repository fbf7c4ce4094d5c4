/*
 * Wraps the order, cart, after-sales, shipping and payment endpoints under AppUtils.apiBaseUrl.
 * Most methods are asynchronous: they set the shared static url and params, pass them with a
 * DataLoadListener to RequestManager.get, and the reply arrives through the listener. addReturn is
 * the exception: it builds a local url and map, sends the images through FileUploader as a
 * multipart field named image[], and returns the resulting BaseInfo to its caller. Every value is
 * turned into text before it goes into the TreeMap.
 */
package org.garrorio.app.model.api.request;

import java.util.List;
import java.util.TreeMap;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.upload.FileUploader;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;

/**
 * 处理订单请求
 */
public class OrderApi {
    /**
     * Reassigned at the start of every listener-based method and read right after, so it holds
     * only the latest endpoint; addReturn leaves it untouched.
     */
    private static String url;
    /**
     * A new map is made per call instead of clearing the old one, so no key from an earlier
     * request leaks into the next.
     */
    private static TreeMap<String, String> params;

    /**
     * 添加售后
     * @param order_id
     * @param receive_goods
     * @param return_reason_id
     * @param total
     * @param comment
     * @param imgs
     * @return
     */
    public static BaseInfo addReturn(String order_id, int receive_goods, String return_reason_id,float total,  String comment, List<ImageInfo> imgs) {
        // Blocking, on a worker: its own url and params, which other calls cannot replace.
        String url = AppUtils.apiBaseUrl+"/account/return/add";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("order_id", order_id);
        // The int flag is sent as its decimal text, e.g. 1 becomes "1".
        params.put("receive_goods", String.valueOf(receive_goods));
        params.put("return_reason_id", return_reason_id);
        // String.valueOf on the float total gives a refund of 12.5f as "12.5" and a whole 10f as
        // "10.0".
        params.put("total", String.valueOf(total));
        params.put("comment", comment);
        // The images are sent under the repeated field name image[], and the caller gets whatever
        // BaseInfo FileUploader.upload produces from the reply.
        return FileUploader.upload(url, params, imgs, "image[]");
    }

    /**
     * 获取订单列表
     * @param status
     * @param page
     * @param listener
     */
    public static void getOrderList(int status, int page,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/getList";
        params = new TreeMap<String, String>();
        // Both status and page are ints sent as decimal text.
        params.put("status",String.valueOf(status));
        params.put("page", String.valueOf(page));
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 获取售后列表
     * @param page
     * @param status_id
     * @param order_time
     * @param listener
     */
    public static void getReturnList(int page, String status_id, String order_time, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/return/getList";
        params = new TreeMap<String, String>();
        params.put("page", String.valueOf(page));
        // The text "0" means no filter: with status_id "0" and order_time "7" only page and
        // return_time "7" are sent. A null status_id is not equal to "0", so it is stored as a
        // null value.
        if(!"0".equals(status_id)) {
            params.put("return_status_id", status_id);
        }
        // The time filter is sent under return_time, not under the parameter's own name.
        if(!"0".equals(order_time)) {
            params.put("return_time", order_time);
        }
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 添加购物车
     * @param product_id
     * @param num
     * @param listener
     */
    public static void addToCart(String product_id, int num,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/cart/add";
        params = new TreeMap<String, String>();
        params.put("product_id", product_id);
        // The quantity goes out as text; adding to the cart is a GET like every other listener
        // call here.
        params.put("num", String.valueOf(num));
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void createOrder(String addrId, String products,String message,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/add";
        params = new TreeMap<String, String>();
        params.put("address_id", addrId);
        // The product selection is passed through as one string under checked_products; its format
        // is set by the caller.
        params.put("checked_products", products);
        params.put("message", message);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void removeFromCart(String cart_id,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/cart/remove";
        params = new TreeMap<String, String>();
        params.put("cart_id",cart_id);
        RequestManager.getInstance().get(url, params, listener);
    }

    /**
     * 获取购物车列表
     * @param listener
     */
    public static void getCartList(DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/cart/getList";
        // The map is left empty, so the request carries no parameters of its own.
        params = new TreeMap<String, String>();
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void updateCartQuantity(String product_id, int num,DataLoadListener listener){
        // Same keys as addToCart, sent to the update_num endpoint instead.
        url = AppUtils.apiBaseUrl+"/account/cart/update_num";
        params = new TreeMap<String, String>();
        params.put("product_id", product_id);
        params.put("num", String.valueOf(num));
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void cancelOrder(String id, String order_no, String reason,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/cancel";
        params = new TreeMap<String, String>();
        // The order is identified by both id and number, and the reason text is sent under
        // message.
        params.put("order_id", id);
        params.put("order_number", order_no);
        params.put("message", reason);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void getShipInfo(String order_id,DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/ship/getShip";
        params = new TreeMap<String, String>();
        params.put("order_id", order_id);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void getReturnReasons(DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/return/reasons";
        params = new TreeMap<String, String>();
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void confirmReceipt(String id, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/confirmReceipt";
        params = new TreeMap<String, String>();
        params.put("order_id", id);
        RequestManager.getInstance().get(url, params, listener);
    }

    public static void deleteReceipt(String orderId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/delReceipt";
        params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        RequestManager.getInstance().get(url, params, listener);
    }
    /**
     * payAlipay, payWechat and payKuaiqian differ only in endpoint; each sends just order_id, and
     * the listener receives what that endpoint replies.
     */
    public static void payAlipay(String orderId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/zhifubao";
        params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void payWechat(String orderId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/product/wechat";
        params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void payKuaiqian(String orderId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/payment/kuaiqian/kuaiqian";
        params = new TreeMap<String, String>();
        params.put("order_id", orderId);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void getReturnInfo(String returnId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/return/info";
        params = new TreeMap<String, String>();
        // The return is looked up by return_id alone.
        params.put("return_id", returnId);
        RequestManager.getInstance().get(url, params, listener);
    }
    public static void getOrderInfo(String orderId, DataLoadListener listener){
        url = AppUtils.apiBaseUrl+"/account/order/info";
        params = new TreeMap<String, String>();
        // The order is looked up by order_id alone.
        params.put("order_id", orderId);
        RequestManager.getInstance().get(url, params, listener);
    }
}
