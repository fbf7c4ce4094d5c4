package org.garrorio.app.model.third.getui;

import android.content.Context;

/**
 * 推送初始化. 推送服务的SDK在此无法获得, 所以不注册推送: 应用照常运行, 只是收不到推送
 */
public class GetuiPushHelper {

    public static void initPush(Context context) {
    }
}
