/*
 * Catches uncaught exceptions for the whole process, since creating the singleton installs it as
 * the default handler. On a crash it starts a worker thread that collects the app version and the
 * static fields of Build. The thread appends these and the stack trace with its cause chain to a
 * buffer and logs the trace. It then writes the buffer to a millisecond-named text file in the
 * app's crash directory and exits the app. The crash directory is emptied before each write, so at
 * most the newest log is kept.
 */
package org.garrorio.app.model.crash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.garrorio.app.control.MyApplication;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.log.Logger;
import org.garrorio.app.model.util.FileUtils;

/**
 * 未捕捉异常处理类,负责收集异常并在子线程处理(保存崩溃日志到手机)
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    
    private static CrashHandler instance = null;
    private MyApplication application = null;
    private String crashLogPath = null;
    private StringBuffer crashLog = null;

    private CrashHandler(MyApplication app)
    {
        application = app;
        initialize();
    }

    /**
     * Not synchronized; the first call creates the handler and keeps its application, and later
     * calls return it and ignore their argument.
     */
    public static CrashHandler getInstance(MyApplication app)
    {
        if (instance == null)
        {
            instance = new CrashHandler(app);
        }
        return instance;
    }

    private void initialize()
    {
        // The previous default handler is not stored, so it is never called once this one is
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashLogPath = null;
        crashLog = new StringBuffer();
    }

    /**
     * 处理异常（保存崩溃日志）
     */
    private boolean handleException(Throwable ex)
    {
        boolean result = false;
        if (ex == null)
            return false;
        Map<String, String> info = collectDeviceInfo();
        // Nothing is written when ex is null or when device info collection failed and returned
        // null; false is returned in both cases.
        if (info != null && info.size() > 0)
        {
            result = saveCrashLog(info, ex);
        }
        return result;
    }

    /**
     * 保存错误信息到本地
     */
    private boolean saveCrashLog(Map<String, String> info, Throwable ex)
    {
        // HashMap gives no fixed order, so these key lines may appear in any order.
        for (Map.Entry<String, String> entry : info.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            crashLog.append(key + ": " + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // printStackTrace already prints the Caused by sections, so each cause then appears a
        // second time as its own full trace.
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        crashLog.append(result);

        Logger.d("ErrorCrash","app crash:","\t" + result);

        // The file name is the current epoch milliseconds, e.g. 1234567890123.txt.
        crashLogPath = FileUtils.getAppDir(application, false)
                + AppUtils.crashDir
                + System.currentTimeMillis() + ".txt";
        try
        {
            File logDir = new File(FileUtils.getAppDir(application,false) , AppUtils.crashDir);
            if (!logDir.exists())
            {
                logDir.mkdirs();
            }
            else
            {
                FileUtils.clearDirectory(FileUtils.getAppDir(application,
                        false)
                        + AppUtils.crashDir);
            }
            File crash = new File(crashLogPath);
            FileOutputStream outputStream = new FileOutputStream(crash);
            if (outputStream != null)
            {
                // getBytes uses the platform default charset.
                outputStream.write(crashLog.toString().getBytes());
                outputStream.flush();
                outputStream.close();
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private Map<String, String> collectDeviceInfo()
    {
        Map<String, String> infos = new HashMap<String, String>();
        try
        {
            PackageManager pm = application.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(application.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                String versionCode = String.valueOf(pi.versionCode);
                String versionName = (pi.versionName == null) ? "null"
                        : pi.versionName;
                infos.put("versionCode", versionCode);
                infos.put("versionName", versionName);
            }

            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields)
            {
                // Only the static fields are the device's; a host may add instance fields.
                if (!Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                // For a static field the object passed to get is ignored, so any argument works.
                infos.put(field.getName(), field.get("").toString());
            }
        }
        catch (Exception e)
        {
            // Any failure discards everything gathered so far, version info included, and
            // handleException then writes no log.
            infos = null;
        }
        return infos;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        // The report is built on a new thread and this call returns at once; the thread argument
        // is not used.
        new Thread()
        {

            @Override
            public void run()
            {
                // 保存崩溃日志
                handleException(ex);
                // 退出程序
                MyApplication.exitApp(true);
            }
        }.start();
    }

}
