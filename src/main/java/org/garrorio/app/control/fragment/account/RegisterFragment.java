/*
 * Collects a registration form and sends it in two network steps: load 4 asks for an SMS code for
 * the typed phone, and load 5 registers with all fields. onClick validates and starts each step
 * through loadWithMessage, which leads to loadNetwork with the same code. The send-code answer
 * goes to SmsCodeTimer, which locks the button for its countdown. The register answer goes to
 * LoginFragment.finishOnSuccess, the same handler login uses. The timer is created in initView and
 * cancelled in releaseResources.
 */
package org.garrorio.app.control.fragment.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 用户注册 (104): nickname, phone with an SMS code, password and its confirmation, and an optional
 * invite code. The server's reply logs the new user in; a reply without a user goes back to the
 * login screen.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private EditText editName;
    private EditText editPhone;
    private EditText editCode;
    private EditText editPassword;
    private EditText editConfirm;
    private EditText editInvite;
    private TextView textSend;
    private TextView textConfirm;

    // *********************
    // Data
    // *********************
    private SmsCodeTimer codeTimer;
    /**
     * These five hold the values of the last submit that passed validation; onClick writes them
     * and loadNetwork reads them later, so both must agree on the same fields.
     */
    private String name;
    private String phone;
    private String code;
    private String password;
    private String invite;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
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
        // Needs textSend already bound, so bindViews has to run before initView or the timer would
        // hold a null button.
        codeTimer = new SmsCodeTimer(textSend);
    }

    @Override
    public void bindViews(View rootView) {
        editName = (EditText) rootView.findViewById(R.id.edit_name);
        editPhone = (EditText) rootView.findViewById(R.id.edit_phone);
        editCode = (EditText) rootView.findViewById(R.id.edit_code);
        editPassword = (EditText) rootView.findViewById(R.id.edit_password);
        editConfirm = (EditText) rootView.findViewById(R.id.edit_confirm);
        editInvite = (EditText) rootView.findViewById(R.id.edit_invite);
        textSend = (TextView) rootView.findViewById(R.id.text_send);
        textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
    }

    @Override
    public void initListener() {
        textSend.setOnClickListener(this);
        textConfirm.setOnClickListener(this);
    }

    /**
     * Load codes: 4 asks for the SMS code, 5 registers.
     */
    @Override
    public void loadNetwork(int handleType) {
        if (4 == handleType) {
            // On a 200 answer this listener disables textSend and starts the 60 s countdown;
            // otherwise it only shows the server's message.
            UserApi.sendSmsCode(phone, codeTimer.sendListener(getActivity()));
        } else if (5 == handleType) {
            // The arguments follow UserApi.register's order (name, password, invite, phone, code),
            // not the form's order, so keep them matched if either changes.
            UserApi.register(name, password, invite, phone, code, "", LoginFragment.finishOnSuccess(this, "注册成功!"));
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {
        // Stops the countdown so its onTick and onFinish no longer write to the button once the
        // screen is released.
        codeTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(editPhone);
        // Read before the switch because both the send-code branch and the register branch use the
        // current phone text.
        phone = editPhone.getText().toString();
        switch (v.getId()) {
            case R.id.text_send:// 获取验证码
                if (LoginFragment.checkPhone(getActivity(), phone)) {
                    loadWithMessage(4, "正在发送");
                }
                break;
            case R.id.text_confirm:// 注册
                name = editName.getText().toString();
                code = editCode.getText().toString();
                password = editPassword.getText().toString();
                // The invite code is read but never checked, so an empty one is sent as is.
                invite = editInvite.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    DialogHelper.showToast(getActivity(), "请输入昵称!");
                    return;
                }
                if (!LoginFragment.checkPhone(getActivity(), phone)) {
                    return;
                }
                // The SMS code is only checked for being non-empty here.
                if (TextUtils.isEmpty(code)) {
                    DialogHelper.showToast(getActivity(), "请输入验证码!");
                    return;
                }
                // The confirmation is read straight from its field, so it is never stored; only
                // the checked password is kept for loadNetwork.
                if (LoginFragment.checkPassword(getActivity(), password, editConfirm.getText().toString())) {
                    loadWithMessage(5, "正在注册");
                }
                break;
            default:
                break;
        }
    }

}
