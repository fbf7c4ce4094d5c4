/*
 * Finishes the given activity on the main thread after five minutes, unless onActivity restarts
 * the countdown. The constructor starts the countdown and shutdown cancels it, so no finish stays
 * pending.
 */
package org.garrorio.app.model.third.zbar.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面的闲置计时: 5分钟内没有扫码结果则关闭界面, 每次扫到结果重新计时
 */
public class ScanSession {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public ScanSession(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /**
     * 有扫码结果, 重新计时
     */
    public void onActivity() {
        // Removing first keeps exactly one pending finish however often this runs.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
