/*
 * Receives the result that WeChat hands back after a payment and reports it to the user. Both
 * onCreate and onNewIntent pass the current intent to the WeChat API, which calls onResp or onReq
 * on this activity. A successful payment shows a toast and triggers an order-paid refresh
 * broadcast, and a failure shows an error toast. Any payment response closes the activity.
 */
package com.tordanor.shop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordanor.shop.R;

import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.log.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, so onCreate must run first.
     */
    private IWXAPI api;

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new intent, not the
        // launching one.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onReq(BaseReq req) {
    }

    @Override // com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.log("PayWechat", "pay result:", "\t" + new Gson().toJson(resp));
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                DialogHelper.showToast(this, "订单支付成功!");
                RefreshBroadcaster.refreshOrderPaid();
            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                DialogHelper.showToast(this, "订单支付失败, 请重新支付!");
            }
            finish();
        }
    }
}
