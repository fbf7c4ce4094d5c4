/*
 * Collects app and device facts from Android's PackageManager, the current display metrics and the
 * build's BuildConfig. getAppInfo fills an AppInfo in one pass: the version name from the package
 * info, the screen size from the display metrics, and the "channel" string from the application's
 * manifest meta-data. getVersionCode reuses the same private package lookup. A failed lookup is
 * printed and replaced by a default instead of being thrown.
 */
package org.garrorio.app.model.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.tordanor.shop.BuildConfig;

/**
 * 应用信息工具类
 */
public class AppInfoUtil {

    /**
     * 应用信息
     */
    public static class AppInfo {
        /**
         * Set only by getAppInfo, and empty when the package info cannot be read.
         */
        private String version_name;
        private int screen_width;
        private int screen_height;
        /**
         * Stays null when the meta-data bundle is absent, holds no "channel" string, or the lookup
         * throws.
         */
        private String channel;

        public String getVersion_name() {
            return version_name;
        }

        public int getScreen_width() {
            return screen_width;
        }

        public int getScreen_height() {
            return screen_height;
        }

        public String getChannel() {
            return channel;
        }
    }

    /**
     * 获取版本名、屏幕尺寸及渠道
     */
    public static AppInfo getAppInfo(Context context) {
        AppInfo info = new AppInfo();
        PackageInfo packageInfo = getPackageInfo(context);
        info.version_name = packageInfo == null ? "" : packageInfo.versionName;
        // The metrics follow the current orientation, so width and height swap when the screen
        // rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.screen_width = metrics.widthPixels;
        info.screen_height = metrics.heightPixels;
        try {
            // GET_META_DATA is required here; without it metaData comes back null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            info.channel = appInfo.metaData == null ? null : appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // 0 stands for a failed lookup.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * 是否调试版本
     */
    public static boolean isDebugBuild() {
        return BuildConfig.DEBUG;
    }

    /**
     * 是否测试版本
     */
    public static boolean isTestBuild() {
        // Matches the build type name exactly, so a debug or release build gives false.
        return "test".equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * Flag 0 asks for no optional sections. A missing package yields null instead of an exception,
     * so every caller checks for null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
