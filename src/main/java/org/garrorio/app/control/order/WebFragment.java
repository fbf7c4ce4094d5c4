/*
 * Shows a web page for an order inside a WebView handled by WebHelper. initData reads the order
 * JSON and the URL under the "string" key, logs the URL, and creates the helper and the callback.
 * initView binds the WebView, empty layout, progress bar and callback to the helper. load(0) pairs
 * with loadNetwork type 0, which loads the URL and keeps the returned ID. Tapping the empty layout
 * starts that load again.
 */
package org.garrorio.app.control.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.log.Logger;
import org.garrorio.app.model.web.WebHelper;

public class WebFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private ProgressBar progressBar;
    private WebView webView;

    private Gson gson;

    private OrderInfo orderInfo;
    private String url;

    private WebHelper webHelper;

    /**
     * The ID returned by WebHelper.loadUrl, passed back to WebHelper.reload in onLoadFinished so
     * both calls refer to the same load.
     */
    private int loadId;

    private WebLoadCallback callback;

    @Override
    public int getLayoutId() {
        return R.layout.common_web;
    }

    @Override
    public void onStartLoading(int type) {

    }

    @Override
    public void onRefreshReceived(int code, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();
        orderInfo = gson.fromJson(bundle.getString("order_info"), OrderInfo.class);
        url = bundle.getString("string");

        Logger.log("Url", new Object[]{"jump url:", "\t" + url});

        webHelper = new WebHelper(getActivity());

        callback = new WebLoadCallback();
    }

    @Override
    public void initView(LayoutInflater inflater) {
        emptyText.setText("暂无数据, 点击刷新");
        // The empty layout and progress bar are given to WebHelper, so showing or hiding them is
        // left to the helper and not done in this fragment.
        webHelper.bindWebView(webView, emptyLayout, progressBar, callback, null);
    }

    @Override
    public void bindViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        emptyText = (TextView) view.findViewById(R.id.text_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_main);
        webView = (WebView) view.findViewById(R.id.web_main);
    }

    @Override
    public void initListener() {
        emptyLayout.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int type) {
        if (type == 0) {
            loadId = webHelper.loadUrl(url);
        }
    }

    @Override
    public void releaseResources() {
        // Child views are removed before destroy, and the WebView must not be used by this
        // fragment after this call.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onLoadFinished(int type) {
        if (type == 0) {
            webHelper.reload(loadId);
        }
    }

    /**
     * Has no members of its own; an instance is created in initData and passed to
     * WebHelper.bindWebView.
     */
    private class WebLoadCallback {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linear_empty: {
                // A tap on the empty layout runs load(0) again, which reaches the type 0 branch of
                // loadNetwork and loads the same URL.
                load(0);
                break;
            }

            default:
                break;
        }
    }

}
