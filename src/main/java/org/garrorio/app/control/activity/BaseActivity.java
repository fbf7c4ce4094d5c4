/*
 * Gives every screen a fixed creation sequence and a shared refresh channel. onCreate registers
 * the activity with the application, listens for org.garrorio.app.refresh broadcasts, then calls
 * initState, setContentView with findViews, initContent and bindListeners in that order. Each
 * received broadcast is passed to handleRefresh with its refresh_type and refresh_bundle.
 * onDestroy unregisters the receiver, calls releaseResources and removes the activity from the
 * application.
 */
package org.garrorio.app.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.hyphenate.easeui.EaseUI;

import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.third.picker.ImagePicker;

public abstract class BaseActivity extends AppCompatActivity {

    // *********************
    // Data
    // *********************
    private IntentFilter intentFilter;
    private BroadcastReceiver refreshReceiver;

    // *********************
    // Other
    // *********************
    // 刷新
    public abstract void handleRefresh(int refreshType, Bundle data);

    public abstract int getLayoutId();

    public abstract void initState(Bundle savedInstanceState);

    public abstract void initContent(LayoutInflater inflater);

    /**
     * With hasAnimation false, window animations are set to 0 so the activity closes without its
     * exit transition.
     */
    public void finishSelf(boolean hasAnimation) {
        if (!hasAnimation) {
            getWindow().setWindowAnimations(0);
        }
        finish();
    }

    public abstract void findViews();

    public abstract void bindListeners();

    public abstract void releaseResources();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker sees every result before super passes it on to fragments.
        ImagePicker.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).addActivity(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 初始化广播接收器
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.garrorio.app.refresh".equals(intent.getAction())) {
                    // A broadcast without refresh_type arrives as type 0, and one without
                    // refresh_bundle passes a null bundle.
                    int refreshType = intent.getIntExtra("refresh_type", 0);
                    Bundle bundle = intent.getBundleExtra("refresh_bundle");
                    handleRefresh(refreshType, bundle);
                }
            }
        };
        // 注册intent过滤器
        intentFilter = new IntentFilter();
        intentFilter.addAction("org.garrorio.app.refresh");
        if (refreshReceiver != null) {
            registerReceiver(refreshReceiver, intentFilter);
        }
        // initState runs before the layout exists, so it cannot use views; findViews is skipped
        // when getLayoutId returns 0, yet initContent and bindListeners still run.
        initState(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            findViews();
        }
        initContent(LayoutInflater.from(this));
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        DialogHelper.dismiss();
        // 注销广播
        try {
            if (refreshReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored.
                unregisterReceiver(refreshReceiver);
            }
        } catch (IllegalArgumentException ignored) {

        }
        // 判断是否中断
        if (!Thread.currentThread().isInterrupted()) {
            Thread.currentThread().interrupt();
        }
        // 释放资源
        releaseResources();
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume of every subclass.
        EaseUI.getInstance().getNotifier().reset();
    }

}
