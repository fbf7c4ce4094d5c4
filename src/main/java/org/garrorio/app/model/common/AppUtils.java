/*
 * Static holder for app-wide settings and shared state: storage subdirectory and file names, the
 * API and VIP base URLs picked by build type (debug and test builds both get the test host, any
 * other build the HTTPS host), badge counters and the current user. currentUser is read from the
 * user_login table while the class initializes, and that read goes through getContext, so the
 * application context must exist before this class is first touched. It also offers a
 * keyboard-hiding helper with a cached manager.
 */
package org.garrorio.app.model.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.util.AppInfoUtil;
import org.garrorio.app.model.userdata.UserDao;

/**
 * 工具类
 * 
 */
public class AppUtils
{

    /** 临时文件子目录 */
    public static String tempDir = "/temp/";
    
    /** 临时图片名 */
    public static String tempImageName = "temp.jpg";
    
    /** 安装包 */
    public static String apkName = "shop.apk";
    
    /** 图片保存子目录 */
    public static String imageDir = "/image/";
    
    /** 崩溃日志保存子目录 */
    public static String crashDir = "/crash/";
    
    /** http请求缓存保存子目录 */
    public static String volleyDir = "/volley/";

    /** 输入法控制类 */
    private static InputMethodManager input;
    
    public static int firstPriority = 0;
    public static int secondPriority = 0;
    public static int thirdPriority = 0;
    public static int fourthPriority = 0;
    
    public static String defaultText;
    
    public static String pendingText = "";

    /** 屏幕宽高(px), 启动时由ActivityMain写入 */
    public static int screenWidth;
    public static int screenHeight;

    /** 我的页面角标数: 申请数, 邀请数 */
    public static int applyCount = 0;
    public static int inviteCount = 0;
    
    /**
     * 获取2017年9月1日12点的时间戳(秒)
     */
    public static String getTimestampSeconds()
    {
        // Calendar.getInstance uses the device's default time zone, so the instant depends on it,
        // and month 8 is September because Calendar months start at 0. set keeps the current
        // milliseconds, but substring(0, 10) drops them by keeping the first ten digits of the
        // millisecond count, which is whole seconds for any 13-digit value, e.g. 1234567890123
        // becomes 1234567890.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 8, 1, 12, 0, 0);
        String timestamp = String.valueOf(calendar.getTimeInMillis());
        return timestamp.substring(0, 10);
    }
    
    /**
     * API网址
     */
    public static final String apiBaseUrl = AppInfoUtil.isDebugBuild() ? 
            "http://test.shop.example/mobile" 
            : 
            (AppInfoUtil.isTestBuild() ? 
            "http://test.shop.example/mobile" 
            : "https://shop.example/mobile");
    
    /**
     * VIP商城网址
     */
    public static final String vipBaseUrl = AppInfoUtil.isDebugBuild() ? 
            "http://test.vip.example/mobile.php" 
            : 
            (AppInfoUtil.isTestBuild() ? 
            "http://test.vip.example/mobile.php" 
            : "https://vip.example/mobile.php");
    
    /** 当前用户 */
    public static UserInfo currentUser = UserDao.getCurrentUser();
    
    public static boolean enabled = true;
    
    /** 反馈邮箱 */
    public static String supportEmail = "feedback@example.com";
    
    /** 推送id */
    public static String pushAppId = "YOUR_PUSH_APP_ID";
    
    /** 推送key */
    public static String pushAppKey = "YOUR_PUSH_APP_KEY";

    public static void hideSoftInput(View view)
    {
        // The manager is looked up once and cached in the static field, even when view is null.
        if (input == null)
        {
            input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (view != null)
        {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            input.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static Context getContext()
    {
        return MyApplication.getContext();
    }

}
