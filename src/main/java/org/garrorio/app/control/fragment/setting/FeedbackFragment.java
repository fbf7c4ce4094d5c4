/*
 * Sends a title and a body as feedback. onClick checks that neither is empty and starts load 5
 * with a dialog; loadNetwork then submits the stored values. The answer goes to
 * LoginFragment.finishOnSuccess: on 200 it shows the thanks and closes this screen, and otherwise
 * it shows the server's message and keeps the form filled.
 */
package org.garrorio.app.control.fragment.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.account.LoginFragment;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 意见反馈 (202): a title and a text sent to the server.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private EditText editTitle;
    private EditText editContent;
    private TextView textConfirm;

    // *********************
    // Data
    // *********************
    private String title;
    /**
     * title and content hold the values of the last submit that passed validation; loadNetwork
     * reads them after onClick stores them.
     */
    private String content;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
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
        editTitle = (EditText) rootView.findViewById(R.id.edit_title);
        editContent = (EditText) rootView.findViewById(R.id.edit_content);
        textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
    }

    @Override
    public void initListener() {
        textConfirm.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int handleType) {
        if (5 == handleType) {
            // Closing on success depends on finishOnSuccess, so the form stays open with its text
            // after an error answer.
            UserApi.submitSuggestion(title, content, LoginFragment.finishOnSuccess(this, "感谢您的反馈!"));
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
        // Only the confirm button is registered, but the id check keeps other clicks from
        // submitting.
        if (R.id.text_confirm == v.getId()) {
            AppUtils.hideSoftInput(editTitle);
            title = editTitle.getText().toString();
            content = editContent.getText().toString();
            // The title is checked first, so only the first missing field is reported.
            // TextUtils.isEmpty looks only at length, so text made only of spaces passes.
            if (TextUtils.isEmpty(title)) {
                DialogHelper.showToast(getActivity(), "请输入标题!");
                return;
            }
            if (TextUtils.isEmpty(content)) {
                DialogHelper.showToast(getActivity(), "请输入反馈内容!");
                return;
            }
            // Load code 5 must match the branch in loadNetwork; the dialog it opens is dismissed
            // by finishOnSuccess.
            loadWithMessage(5, "正在提交");
        }
    }

}
