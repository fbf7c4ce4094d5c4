/*
 * Opens screens of one detail activity, ActivityDetail, picking which screen by an int code sent
 * as the "jump_type" extra and passing arguments in a Bundle under "jump_bundle". Every public
 * method turns its arguments into strings in a map and hands the map, with a fixed code, to
 * startDetail: beans and lists become Gson JSON, ints become decimal text, and keywords, URLs and
 * card numbers go as they are. startDetail copies the map into the Bundle and starts the activity.
 * The receiving screen must read the same keys and parse the JSON or decimal text back. The key
 * "string" means something different for each screen code.
 */
package org.garrorio.app.control.jump;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.bean.MallTypeThirdInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.PaybackInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.bean.VipInfo;
import org.garrorio.app.bean.ZoneInfo;
import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.model.common.AppUtils;

public class DetailJumper {
    /**
     * One Gson instance serves every method. Passing a null bean or list to toJson gives the text
     * "null" rather than no entry, so the key is still present.
     */
    private static Gson gson = new Gson();

    public static void openBindVipCard() {
        startDetail(415, null);
    }

    /**
     * Code 405 edits an existing address and carries it as JSON. Adding an address (404) sends no
     * payload.
     */
    public static void openAddressEdit(AddressInfo addressInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address_info", gson.toJson(addressInfo));
        startDetail(405, params);
    }

    public static void openAddressAdd() {
        startDetail(404, null);
    }

    public static void openChangePassword() {
        startDetail(103, null);
    }

    public static void openScan() {
        startDetail(6000, null);
    }

    public static void openMallSearch() {
        startDetail(6001, null);
    }

    /**
     * An empty map has the same effect as null here: startDetail attaches an empty Bundle either
     * way.
     */
    public static void openProvince() {
        HashMap<String, String> params = new HashMap<>();
        startDetail(406, params);

    }

    public static void openRegister() {
        startDetail(104, null);
    }

    /**
     * Builds and fires the launch intent. The receiver gets the screen code as an int extra and
     * every argument as a String inside the bundle.
     */
    private static void startDetail(int jumpType, HashMap<String, String> map) {

        Bundle bundle = new Bundle();

        // With a null map the empty Bundle is still attached, so the receiver gets a bundle under
        // "jump_bundle" even for screens without arguments.
        if (map != null) {
            // Map order does not matter: keys are unique, so each one maps to exactly one bundle
            // entry.
            for (String key : map.keySet()) {
                bundle.putString(key, map.get(key));
            }
        }

        Intent intent = new Intent();
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("jump_bundle", bundle);
        // The target class is fixed, so every code opens ActivityDetail, which must pick its
        // screen from "jump_type".
        intent.setClass(AppUtils.getContext(), ActivityDetail.class);
        // Android rejects startActivity from a non-Activity context unless this flag is set. With
        // the flag, the call works whatever kind of context AppUtils returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(intent);

    }

    public static void openVipAdd() {
        startDetail(414, null);
    }

    /**
     * The image URLs go as a JSON array, and the start index goes as text under "string": for
     * example, position 2 becomes "2".
     */
    public static void openCommentImages(List<String> list, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_list", gson.toJson(list));
        params.put("string", String.valueOf(position));
        startDetail(503, params);
    }

    /**
     * Two numbers go as decimal text: maxCount under "integer" and position under "string", e.g.
     * maxCount 3 becomes "3".
     */
    public static void openPhotoPreview(List<ImageInfo> list, int position, int maxCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_list", gson.toJson(list));
        params.put("integer", String.valueOf(maxCount));
        params.put("string", String.valueOf(position));
        startDetail(703, params);
    }

    public static void openCollect() {
        startDetail(410, null);
    }

    public static void openAbout() {
        startDetail(203, null);
    }

    public static void openLogin() {
        startDetail(101, null);
    }

    public static void openMallType(MallTypeInfo mallTypeInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mall_type_info", gson.toJson(mallTypeInfo));
        startDetail(6003, params);
    }

    /**
     * The three category levels are stored as three separate JSON entries, not one nested object,
     * so the receiver decodes each key on its own.
     */
    public static void openMallTypeChain(MallTypeInfo mallTypeInfo, MallTypeSecondInfo mallTypeSecondInfo, MallTypeThirdInfo mallTypeThirdInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mall_type_info", gson.toJson(mallTypeInfo));
        params.put("mall_type_second_info", gson.toJson(mallTypeSecondInfo));
        params.put("mall_type_third_info", gson.toJson(mallTypeThirdInfo));
        startDetail(6005, params);
    }

    public static void openOrderDetail(OrderInfo orderInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        startDetail(603, params);
    }

    /**
     * The order goes as JSON, and the payment URL goes unchanged under "string".
     */
    public static void openWebPay(OrderInfo orderInfo, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        params.put("string", url);
        startDetail(604, params);
    }

    public static void openSettings() {
        startDetail(201, null);
    }

    public static void openLogistics(OrderInfo orderInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        startDetail(607, params);
    }

    public static void openFeedback() {
        startDetail(202, null);
    }

    /**
     * Carries both the order and the one product being commented on, each as its own JSON entry.
     */
    public static void openCommentSubmit(OrderInfo orderInfo, ProductInfo productInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        params.put("product_info", gson.toJson(productInfo));
        startDetail(606, params);
    }

    public static void openOrderRefund(OrderInfo orderInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        startDetail(901, params);
    }

    /**
     * Code 904 carries both order and payback data, while openPayback (903) carries only the
     * payback.
     */
    public static void openOrderPayback(OrderInfo orderInfo, PaybackInfo paybackInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        params.put("payback_info", gson.toJson(paybackInfo));
        startDetail(904, params);
    }

    public static void openPayback(PaybackInfo paybackInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payback_info", gson.toJson(paybackInfo));
        startDetail(903, params);
    }

    public static void openCart() {
        startDetail(801, null);
    }

    public static void openProduct(ProductInfo productInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_info", gson.toJson(productInfo));
        startDetail(501, params);
    }

    /**
     * The whole product list goes as one JSON array under "product_list".
     */
    public static void openOrderConfirm(List<ProductInfo> productInfoList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_list", gson.toJson(productInfoList));
        startDetail(601, params);
    }

    public static void openContact() {
        startDetail(204, null);
    }

    public static void openRefund() {
        startDetail(902, null);
    }

    public static void openFindPassword() {
        startDetail(102, null);
    }

    public static void openProfileModify() {
        startDetail(402, null);
    }

    /**
     * The card number goes as raw text under "string", with no JSON quoting.
     */
    public static void openBindVipCardSuccess(String cardNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("string", cardNumber);
        startDetail(416, params);
    }

    /**
     * The search keyword goes unchanged under "string". A null keyword stores a null value under
     * that key.
     */
    public static void openSearchResult(String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("string", keyword);
        startDetail(6002, params);
    }

    public static void openVipRefund(VipInfo vipInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vip_info", gson.toJson(vipInfo));
        startDetail(412, params);
    }

    public static void openVipRefundDetail(VipInfo vipInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vip_info", gson.toJson(vipInfo));
        startDetail(413, params);
    }

    public static void openVipCenter() {
        startDetail(411, null);
    }

    /**
     * The city screen needs the chosen province. openDistrict adds the chosen city, so the region
     * screens pass the selection down level by level.
     */
    public static void openCity(ZoneInfo province) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone_province_info", gson.toJson(province));
        startDetail(407, params);
    }

    public static void openDistrict(ZoneInfo province, ZoneInfo city) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone_province_info", gson.toJson(province));
        params.put("zone_city_info", gson.toJson(city));
        startDetail(408, params);
    }

    public static void openFolder() {
        startDetail(702, null);
    }


    public static void openProductComments(ProductInfo productInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_info", gson.toJson(productInfo));
        startDetail(502, params);
    }

    public static void openOrderReview(OrderInfo orderInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        startDetail(605, params);
    }

    /**
     * The order type is sent as decimal text under "string", so the receiver must parse it back to an
     * int.
     */
    public static void openOrderList(int orderType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("string", String.valueOf(orderType));
        startDetail(602, params);
    }

    /**
     * The mode is sent as decimal text under "string", for example mode 1 becomes "1", so the
     * receiver must parse it back to an int.
     */
    public static void openAddressList(int mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("string", String.valueOf(mode));
        startDetail(403, params);
    }

    /**
     * Unlike openCommentImages, the number goes under "integer" here, not "string".
     */
    public static void openPhotoPicker(List<ImageInfo> checkedImages, int maxCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_list", gson.toJson(checkedImages));
        params.put("integer", String.valueOf(maxCount));
        startDetail(701, params);
    }

    /**
     * Same payload as openMallType but with code 6004, so the same category JSON can open a
     * different screen.
     */
    public static void openMallTypeProducts(MallTypeInfo mallTypeInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mall_type_info", gson.toJson(mallTypeInfo));
        startDetail(6004, params);
    }
}
