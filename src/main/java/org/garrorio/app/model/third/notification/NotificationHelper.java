/*
 * Keeps the system NotificationManager, fetched once through the application context, behind a
 * lazily created singleton. cancel removes every notification this app has posted.
 */
package org.garrorio.app.model.third.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏管理
 */
public class NotificationHelper {

    private static NotificationHelper instance;
    private NotificationManager manager;

    private NotificationHelper(Context context) {
        manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context, since the first call built the instance.
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * 清除本应用的全部通知
     */
    public void cancel() {
        manager.cancelAll();
    }
}
