/*
 * Shows a name and a line of text in the shared one-text layout. initView hands the filling to the
 * overridable showText, so subclasses reuse the layout, the binding and the protected fields and
 * change only the two texts.
 */
package org.garrorio.app.control.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.util.AppInfoUtil;

/**
 * 关于我们 (203): the app's name and version. Also the base of the other one-text screens, which
 * override showText.
 */
public class AboutFragment extends BaseFragment {

    // *********************
    // Widget
    // *********************
    protected TextView textName;
    protected TextView textContent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_text;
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
        showText();
    }

    /**
     * Called from initView after the views are bound. An override must set both textName and
     * textContent itself.
     */
    protected void showText() {
        textName.setText(getResources().getString(R.string.app_name));
        // The version name comes from AppInfoUtil's package info for the running app.
        textContent.setText("当前版本: " + AppInfoUtil.getAppInfo(getActivity()).getVersion_name());
    }

    @Override
    public void bindViews(View rootView) {
        textName = (TextView) rootView.findViewById(R.id.text_name);
        textContent = (TextView) rootView.findViewById(R.id.text_content);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadNetwork(int handleType) {

    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

}
