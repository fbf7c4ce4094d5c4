/*
 * Manages one WebView together with its empty view and progress bar. bindWebView must run first.
 * It stores the views, enables JavaScript and DOM storage, and installs clients that drive the
 * progress bar and switch between page and empty view through the failed flag. onReceivedError
 * sets that flag and onPageStarted clears it. loadUrl only records a URL under a new id; reload
 * later reads it back and performs the actual load, so the two may run on different threads.
 */
package org.garrorio.app.model.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页加载: 绑定WebView及其空页和进度条. loadUrl在子线程登记网址并返回编号, reload在界面线程加载该编号的网址
 */
public class WebHelper {

    private Activity activity;
    private WebView webView;
    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Guarded by this object's lock. Entries are only ever added, so every issued id stays
     * loadable.
     */
    private final SparseArray<String> urls = new SparseArray<>();
    /**
     * Pre-incremented, so ids start at 1 and 0 is never issued.
     */
    private int nextId;

    /** 当前页面是否加载出错 */
    private boolean failed;

    public WebHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 绑定WebView: 加载中显示进度条, 出错时显示空页
     *
     * @param callback 未使用
     * @param extra    未使用
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void bindWebView(WebView webView, View emptyView, ProgressBar progressBar, Object callback, Object extra) {
        this.webView = webView;
        this.emptyView = emptyView;
        this.progressBar = progressBar;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode zooms pages laid out for a desktop width out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebHelper.this.progressBar.setProgress(newProgress);
                // Hidden at 100 as well as in onPageFinished, so the bar goes away on whichever
                // comes first.
                WebHelper.this.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页内链接仍在本WebView中打开
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset for each navigation so an earlier error does not hide the next page.
                failed = false;
                WebHelper.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebHelper.this.progressBar.setVisibility(View.GONE);
                // Read here, after any onReceivedError for this load has already set the flag.
                WebHelper.this.webView.setVisibility(failed ? View.GONE : View.VISIBLE);
                WebHelper.this.emptyView.setVisibility(failed ? View.VISIBLE : View.GONE);
            }

            // 只在主页面出错时回调(新版本的系统也由此转来), 页内资源出错不影响
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
            }
        });
    }

    /**
     * 登记要加载的网址(可在子线程调用), 返回其编号, 由reload加载
     */
    public synchronized int loadUrl(String url) {
        // Synchronized together with the block in reload, so a returned id and its URL are visible
        // to the UI thread.
        nextId++;
        urls.put(nextId, url);
        return nextId;
    }

    /**
     * 在界面线程加载编号对应的网址; 网址为空时显示空页
     */
    public void reload(int id) {
        final String url;
        synchronized (this) {
            // Only the map read holds the lock; the view work below runs outside it.
            url = urls.get(id);
        }
        // No load is started into an activity that is closing.
        if (activity.isFinishing()) {
            return;
        }
        // An unknown id also lands here, because get returns null for it.
        if (url == null || url.length() == 0) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
