/*
 * Starts a WeChat payment from a JSON string of pay parameters. It checks that WeChat is
 * installed, parses the JSON into WechatPayInfo, registers the app id and sends a PayReq copied
 * field by field. Each failure shows a toast and returns without throwing. A true sendReq only
 * means the request went out, not that payment finished.
 */
package org.garrorio.app.model.third.pay.wechat;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 微信支付: 用服务器返回的支付参数拉起微信, 结果由 WXPayEntryActivity 接收
 */
public class ThirdPartyPay {

    /** 与 AppRegister, WXPayEntryActivity 中的应用id一致 */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static void pay(Activity activity, String payData) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        // Checked before parsing, so a missing WeChat app is reported even when the pay data is
        // also bad.
        if (!api.isWXAppInstalled()) {
            DialogHelper.showToast(activity, "您还没有安装微信, 请安装微信后再支付!");
            return;
        }
        WechatPayInfo info;
        try {
            info = new Gson().fromJson(payData, WechatPayInfo.class);
        } catch (JsonSyntaxException e) {
            // Gson returns null for a null or empty string, so that case reaches the same toast as
            // malformed JSON.
            info = null;
        }
        if (info == null) {
            DialogHelper.showToast(activity, "支付信息有误, 请重新支付!");
            return;
        }
        api.registerApp(APP_ID);
        PayReq request = new PayReq();
        request.appId = info.appId;
        request.partnerId = info.partnerId;
        request.prepayId = info.prepayId;
        request.packageValue = info.packageValue;
        request.nonceStr = info.nonceStr;
        request.timeStamp = info.timeStamp;
        request.sign = info.sign;
        if (!api.sendReq(request)) {
            DialogHelper.showToast(activity, "无法打开微信支付, 请重新支付!");
        }
    }

    /**
     * 服务器返回的微信支付参数
     */
    private static class WechatPayInfo {
        /**
         * The keys are the lowercase names in the server's JSON. A missing key leaves its field
         * null, and it is copied into the request as null.
         */
        @SerializedName("appid")
        private String appId;
        @SerializedName("partnerid")
        private String partnerId;
        @SerializedName("prepayid")
        private String prepayId;
        @SerializedName("package")
        private String packageValue;
        @SerializedName("noncestr")
        private String nonceStr;
        @SerializedName("timestamp")
        private String timeStamp;
        @SerializedName("sign")
        private String sign;
    }
}
