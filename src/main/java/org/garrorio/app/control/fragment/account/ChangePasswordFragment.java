/*
 * Validates the old, new and confirmation passwords on the confirm click and, if they pass,
 * submits the change through UserApi as load code 5. Checking the new pair is shared with
 * FindPasswordFragment through LoginFragment.checkPassword, and the result listener comes from
 * LoginFragment.finishOnSuccess with this fragment and its success message.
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
 * 修改密码 (103): the old password, a new one and its confirmation.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private EditText editOld;
    private EditText editPassword;
    private EditText editConfirm;
    private TextView textConfirm;

    // *********************
    // Data
    // *********************
    private String oldPassword;
    private String password;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_change_password;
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

    }

    @Override
    public void bindViews(View rootView) {
        editOld = (EditText) rootView.findViewById(R.id.edit_old);
        editPassword = (EditText) rootView.findViewById(R.id.edit_password);
        editConfirm = (EditText) rootView.findViewById(R.id.edit_confirm);
        textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
    }

    @Override
    public void initListener() {
        textConfirm.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int handleType) {
        // Reads oldPassword and password from the fields the click filled, not from the views.
        if (5 == handleType) {
            UserApi.changePassword(oldPassword, password, LoginFragment.finishOnSuccess(this, "密码修改成功!"));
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
        // Only the confirm button is handled; any other id does nothing.
        if (R.id.text_confirm == v.getId()) {
            AppUtils.hideSoftInput(editOld);
            oldPassword = editOld.getText().toString();
            password = editPassword.getText().toString();
            // The old password is checked only for being empty here.
            if (TextUtils.isEmpty(oldPassword)) {
                DialogHelper.showToast(getActivity(), "请输入原密码!");
                return;
            }
            // The confirmation is passed straight to the check and never stored; loading starts
            // only when the check returns true.
            if (LoginFragment.checkPassword(getActivity(), password, editConfirm.getText().toString())) {
                loadWithMessage(5, "正在提交");
            }
        }
    }

}
