/*
 * Gates Android info and debug logging on a static flag that init sets from the build's debug
 * setting, so nothing is written before init or in a release build. Each call's parts are
 * concatenated into one message.
 */
package org.garrorio.app.model.log;

import android.content.Context;
import android.util.Log;

import com.tordanor.shop.BuildConfig;

/**
 * 日志工具类, 只在调试版输出
 */
public class Logger {

    /** 是否输出日志, init之前不输出 */
    private static boolean enabled;

    /**
     * 初始化: 调试版输出日志, 发布版不输出
     */
    public static void init(Context context) {
        enabled = BuildConfig.DEBUG;
    }

    /**
     * 输出信息日志, 各部分依次连接
     */
    public static void log(String tag, Object... parts) {
        if (enabled) {
            Log.i(tag, join(parts));
        }
    }

    /**
     * 输出调试日志, 各部分依次连接
     */
    public static void d(String tag, Object... parts) {
        if (enabled) {
            Log.d(tag, join(parts));
        }
    }

    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // A null part is appended as the text "null"; a null array gives an empty message.
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
