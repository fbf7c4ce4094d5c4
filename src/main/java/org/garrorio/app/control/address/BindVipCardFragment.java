/*
 * Collects a VIP card number and an SMS code, sends them through WalletApi and, on success,
 * records the card on the current user. A click stores the typed card in a field and starts load 4
 * or 5; loadNetwork then reads card and code from those fields, so the fields carry the input from
 * the click to the request. SmsCodeTimer owns the send button's countdown and is cancelled when
 * resources are released.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.account.SmsCodeTimer;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.WalletApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.userdata.UserDao;

/**
 * 绑定VIP卡 (415): a card number confirmed with the SMS code the card's holder receives. A bound
 * card joins the user's cards (the comma-separated inviteCode), closes the VIP screens (2010) and
 * opens the success page (416) with the card.
 */
public class BindVipCardFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private EditText editCard;
    private EditText editCode;
    private TextView textSend;
    private TextView textConfirm;

    // *********************
    // Data
    // *********************
    private SmsCodeTimer codeTimer;
    private String card;
    private String code;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_bind;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Wraps textSend, so bindViews must already have run; otherwise the timer gets a null
        // view.
        codeTimer = new SmsCodeTimer(textSend);
    }

    @Override
    public void bindViews(View rootView) {
        editCard = (EditText) rootView.findViewById(R.id.edit_card);
        editCode = (EditText) rootView.findViewById(R.id.edit_code);
        textSend = (TextView) rootView.findViewById(R.id.text_send);
        textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
    }

    @Override
    public void initListener() {
        textSend.setOnClickListener(this);
        textConfirm.setOnClickListener(this);
    }

    /**
     * Load codes: 4 asks for the SMS code, 5 binds the card.
     */
    @Override
    public void loadNetwork(int handleType) {
        if (4 == handleType) {
            // The timer supplies the listener for the send result, tied to the current activity.
            WalletApi.sendSms(card, codeTimer.sendListener(getActivity()));
        } else if (5 == handleType) {
            WalletApi.verifySmsCode(card, code, new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // Closes the dialog before either outcome is handled.
                    DialogHelper.dismiss();
                    // Any code but 200 shows the server's message and leaves the screen open with
                    // its input.
                    if (200 != baseInfo.getCode()) {
                        DialogHelper.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        String cards = AppUtils.currentUser.getInviteCode();
                        // Example: a stored "A1" and card "B2" give "A1,B2"; an empty or null list
                        // gives just "B2".
                        AppUtils.currentUser.setInviteCode(TextUtils.isEmpty(cards) ? card : cards + "," + card);
                        // Writes the updated user through UserDao after the in-memory change, so
                        // both hold the new card list.
                        UserDao.updateUser(AppUtils.currentUser);
                        RefreshBroadcaster.closeVipScreens();
                        // The success page is opened before this screen finishes, and it receives
                        // the card number.
                        DetailJumper.openBindVipCardSuccess(card);
                        // Finishes without the exit animation once the success page has been
                        // opened.
                        finishWithoutAnimation();
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {
        codeTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard and re-reads the card, so both buttons need a card number
        // first.
        AppUtils.hideSoftInput(editCard);
        card = editCard.getText().toString();
        if (TextUtils.isEmpty(card)) {
            DialogHelper.showToast(getActivity(), "请输入VIP卡号!");
            return;
        }
        switch (v.getId()) {
            case R.id.text_send:// 获取验证码
                loadWithMessage(4, "正在发送");
                break;
            case R.id.text_confirm:// 绑定
                // The code is read only for binding; sending needs just the card.
                code = editCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    DialogHelper.showToast(getActivity(), "请输入验证码!");
                    return;
                }
                loadWithMessage(5, "正在绑定");
                break;
            default:
                break;
        }
    }

}
