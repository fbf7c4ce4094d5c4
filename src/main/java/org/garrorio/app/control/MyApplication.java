/*
 * Sets up process-wide state at startup and keeps a static list of open BaseActivity screens so
 * the whole app can be closed at once. attachBaseContext installs MultiDex. onCreate then stores
 * the application context and creates the activity list before starting logging, image loading,
 * crash handling, the Baidu map SDK and DemoHelper. addActivity and removeActivity fill the list
 * that finishActivities and exitApp drain. Both static fields stay null until onCreate has run.
 */
package org.garrorio.app.control;

import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.chatuidemo.DemoHelper;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.control.activity.BaseActivity;
import org.garrorio.app.model.crash.CrashHandler;
import org.garrorio.app.model.log.Logger;
import org.garrorio.app.model.third.image.ImageLoaderManager;

public class MyApplication extends MultiDexApplication {

    private static Context appContext;

    private static List<BaseActivity> activities;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Finishes every registered activity, then kills its own process; the restart flag only
     * chooses exit status 1 or 0.
     */
    public static void exitApp(boolean restart) {
        finishActivities();
        Process.killProcess(Process.myPid());
        if (restart) {
            System.exit(1);
        } else {
            System.exit(0);
        }
    }

    public static void finishActivities() {
        // Null entries are skipped, and the list is cleared afterwards so finished activities are
        // no longer referenced.
        for (BaseActivity activity : activities)
            if (null != activity)
                activity.finish();
        activities.clear();
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        appContext = getApplicationContext();
        // The list exists only from here on, so add, remove and finish calls must come after
        // onCreate.
        activities = new ArrayList<>();
        super.onCreate();
        Logger.init(appContext);
        ImageLoaderManager.getInstance();
        CrashHandler.getInstance(this);
        SDKInitializer.initialize(appContext);
        DemoHelper.getInstance().init(appContext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
