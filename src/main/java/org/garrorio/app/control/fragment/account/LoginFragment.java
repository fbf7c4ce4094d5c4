package org.garrorio.app.control.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.util.EmailValidator;

/**
 * 用户登录 (101): phone and password. The activity hides its title bar here, so the screen has
 * its own close button, and links to register (104) and find password (102).
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private TextView textClose;
    private EditText editPhone;
    private EditText editPassword;
    private TextView textLogin;
    private TextView textRegister;
    private TextView textForget;

    // *********************
    // Data
    // *********************
    private String phone;
    private String password;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        // 201 with a user: logged in elsewhere (the register screen), so this screen is done.
        if (201 == refreshType && AppUtils.currentUser != null) {
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView(LayoutInflater inflater) {

    }

    @Override
    public void bindViews(View rootView) {
        textClose = (TextView) rootView.findViewById(R.id.text_close);
        editPhone = (EditText) rootView.findViewById(R.id.edit_phone);
        editPassword = (EditText) rootView.findViewById(R.id.edit_password);
        textLogin = (TextView) rootView.findViewById(R.id.text_login);
        textRegister = (TextView) rootView.findViewById(R.id.text_register);
        textForget = (TextView) rootView.findViewById(R.id.text_forget);
    }

    @Override
    public void initListener() {
        textClose.setOnClickListener(this);
        textLogin.setOnClickListener(this);
        textRegister.setOnClickListener(this);
        textForget.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int handleType) {
        if (5 == handleType) {
            // No push client id is at hand, so the device token goes empty.
            UserApi.login(phone, password, "", finishOnSuccess(this, "登录成功!"));
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(editPhone);
        switch (v.getId()) {
            case R.id.text_close:
                finishWithoutAnimation();
                break;
            case R.id.text_register:// 注册
                DetailJumper.openRegister();
                break;
            case R.id.text_forget:// 忘记密码
                DetailJumper.openFindPassword();
                break;
            case R.id.text_login:
                phone = editPhone.getText().toString();
                password = editPassword.getText().toString();
                if (!checkPhone(getActivity(), phone)) {
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    DialogHelper.showToast(getActivity(), "请输入密码!");
                    return;
                }
                loadWithMessage(5, "正在登录");
                break;
            default:
                break;
        }
    }

    /**
     * Refuses an empty or malformed phone number with a toast. Shared by the account screens.
     */
    public static boolean checkPhone(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            DialogHelper.showToast(activity, "请输入手机号!");
            return false;
        }
        if (!EmailValidator.isPhoneValid(phone)) {
            DialogHelper.showToast(activity, "请输入正确的手机号!");
            return false;
        }
        return true;
    }

    /**
     * Refuses an empty new password or a confirmation that differs, with a toast. Shared by the
     * account screens.
     */
    public static boolean checkPassword(Activity activity, String password, String confirm) {
        if (TextUtils.isEmpty(password)) {
            DialogHelper.showToast(activity, "请输入密码!");
            return false;
        }
        if (!password.equals(confirm)) {
            DialogHelper.showToast(activity, "两次输入的密码不一致!");
            return false;
        }
        return true;
    }

    /**
     * The answer to a form request (made with loadWithMessage): closes the loading dialog, then
     * shows the success text and closes the screen on 200, or shows the server's message. A 200
     * that carries a user (login, register) logs that user in: stored with the session cookie the
     * network core kept under "cookie" (read before saveLogin clears and stores it again), made
     * the current user, and 201 refreshes the screens.
     */
    public static DataLoadListener finishOnSuccess(final BaseFragment fragment, final String success) {
        return new DataLoadListener() {
            @Override
            public void OnLoadDataListener(BaseInfo baseInfo) {
                DialogHelper.dismiss();
                if (200 != baseInfo.getCode()) {
                    DialogHelper.showToast(fragment.getActivity(), baseInfo.getMessage());
                } else {
                    UserInfo user = baseInfo.getData() == null || !baseInfo.getData().startsWith("{") ? null
                            : new Gson().fromJson(baseInfo.getData(), UserInfo.class);
                    if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                        UserDao.saveLogin(user, PrefsStore.getInstance().getString("cookie"));
                        AppUtils.currentUser = user;
                        RefreshBroadcaster.refreshLogin();
                    }
                    DialogHelper.showToast(fragment.getActivity(), success);
                    fragment.finishWithoutAnimation();
                }
            }
        };
    }

}
