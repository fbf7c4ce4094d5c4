/*
 * Sends in-app broadcasts that tell open screens to refresh or close. Each broadcast has the
 * action "org.garrorio.app.refresh", an int "refresh_type" and a Bundle "refresh_bundle" of string
 * values. Public methods serialize beans and lists with Gson, or ints as decimal text, and pass
 * them to sendRefresh. Receivers must switch on refresh_type and decode the same keys. Some codes
 * equal DetailJumper's jump codes (403 is both an address refresh and the address list screen),
 * but they travel under different extra names, so the two do not mix.
 */
package org.garrorio.app.control.jump;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.CartInfo;
import org.garrorio.app.bean.ExtraInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.MallTypeInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.bean.PushInfo;
import org.garrorio.app.bean.ZoneInfo;
import org.garrorio.app.model.common.AppUtils;

public class RefreshBroadcaster {
    /**
     * Shared serializer. A null argument is written as the text "null".
     */
    private static Gson gson = new Gson();

    public static void refreshAddress(AddressInfo addressInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address_info", gson.toJson(addressInfo));
        sendRefresh(403, params);
    }

    /**
     * The whole address list goes as one JSON array, so receivers can replace their list in one
     * step.
     */
    public static void refreshAddressList(List<AddressInfo> addressInfoList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address_list", gson.toJson(addressInfoList));
        sendRefresh(401, params);
    }

    /**
     * The key is "cart_info" even though the value is a JSON array of carts.
     */
    public static void refreshCartList(List<CartInfo> cartInfoList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cart_info", gson.toJson(cartInfoList));
        sendRefresh(602, params);
    }

    public static void refreshConversations() {
        sendRefresh(2007, null);
    }

    public static void refreshExtra(ExtraInfo extraInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("extra_info", gson.toJson(extraInfo));
        sendRefresh(2008, params);
    }

    public static void refreshLogin() {
        sendRefresh(201, null);
    }

    public static void refreshBadge() {
        sendRefresh(202, null);
    }

    /**
     * The folder name goes as raw text under "string".
     */
    public static void refreshFolder(String folderName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("string", folderName);
        sendRefresh(501, params);
    }

    public static void refreshImage(ImageInfo imageInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_info", gson.toJson(imageInfo));
        sendRefresh(203, params);
    }

    public static void refreshImageList(List<ImageInfo> imageInfoList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_list", gson.toJson(imageInfoList));
        sendRefresh(503, params);
    }

    public static void refreshImageCheck(ImageInfo imageInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image_info", gson.toJson(imageInfo));
        sendRefresh(502, params);
    }

    /**
     * The page index is sent as decimal text inside the bundle, not as an int extra.
     */
    public static void refreshMainPage(int pageIndex) {
        // The key is named "jump_type" like DetailJumper's extra, but here it is a String inside
        // refresh_bundle, not an int on the intent.
        HashMap<String, String> params = new HashMap<>();
        params.put("jump_type", String.valueOf(pageIndex));
        sendRefresh(100, params);
    }

    /**
     * Same payload as refreshMainPage, but with refresh type 101 instead of 100.
     */
    public static void refreshHomeTab(int tabIndex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("jump_type", String.valueOf(tabIndex));
        sendRefresh(101, params);


    }

    public static void refreshMallTypeList(List<MallTypeInfo> mallTypeInfoList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mall_type_list", gson.toJson(mallTypeInfoList));
        sendRefresh(2009, params);
    }

    public static void refreshMine() {
        sendRefresh(305, null);
    }

    /**
     * Sends code 303 with no payload, so receivers act on the code alone.
     */
    public static void closeDetailScreens() {
        sendRefresh(303, null);
    }

    public static void refreshOrder(OrderInfo orderInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        sendRefresh(604, params);
    }

    public static void refreshUser() {
        sendRefresh(601, null);
    }

    public static void refreshOrderProduct(OrderInfo orderInfo, ProductInfo productInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_info", gson.toJson(orderInfo));
        params.put("product_info", gson.toJson(productInfo));
        sendRefresh(605, params);
    }

    public static void refreshProduct(ProductInfo productInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_info", gson.toJson(productInfo));
        sendRefresh(603, params);
    }

    public static void refreshPush(PushInfo pushInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("push_info", gson.toJson(pushInfo));
        sendRefresh(302, params);
    }

    public static void refreshOrderPaid() {
        sendRefresh(306, null);
    }

    /**
     * Sends all three region levels at once, each under its own key.
     */
    public static void refreshZone(ZoneInfo province, ZoneInfo city, ZoneInfo county) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone_province_info", gson.toJson(province));
        params.put("zone_city_info", gson.toJson(city));
        params.put("zone_county_info", gson.toJson(county));
        sendRefresh(402, params);
    }

    /**
     * Sends code 2010 with no payload.
     */
    public static void closeVipScreens() {
        sendRefresh(2010, null);
    }

    /**
     * Builds and sends the broadcast. A null map still attaches an empty bundle, so receivers can
     * read "refresh_bundle" without a null check.
     */
    private static void sendRefresh(int refreshType, HashMap<String, String> map) {

        Bundle bundle = new Bundle();

        if (map != null) {
            for (String key : map.keySet()) {
                bundle.putString(key, map.get(key));
            }
        }

        // Receivers must register for exactly this action string, or they will not get the
        // broadcast.
        Intent intent = new Intent("org.garrorio.app.refresh");
        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(AppUtils.getContext().getPackageName());
        intent.putExtra("refresh_type", refreshType);
        intent.putExtra("refresh_bundle", bundle);
        AppUtils.getContext().sendBroadcast(intent);

    }

}
