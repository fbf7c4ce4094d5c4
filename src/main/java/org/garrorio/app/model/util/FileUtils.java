/*
 * Resolves and maintains the app's storage directories. getAppDir prefers external app storage
 * unless told otherwise, falls back to internal storage, and creates the directory when needed.
 * getApkDir adds a downloads subfolder under that directory. clearDirectory empties a tree
 * recursively.
 */
package org.garrorio.app.model.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.garrorio.app.model.common.AppUtils;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 应用文件目录(不带结尾的"/"): internal为true或外部存储不可用时在内部存储, 否则在外部存储
     */
    public static String getAppDir(Context context, boolean internal) {
        File dir = null;
        if (!internal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // May still return null when shared storage is unavailable, and the next check covers
            // that case.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 安装包下载目录
     */
    public static String getApkDir(boolean internal) {
        // DIRECTORY_DOWNLOADS serves only as a folder name here, so the path sits under the app
        // directory and not in the public Downloads folder.
        File dir = new File(getAppDir(AppUtils.getContext(), internal), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 清空目录下的文件和子目录, 目录本身保留
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing path, a plain file or an I/O error, and then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete removes only empty directories.
                clearDirectory(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
