/*
 * Downloads a file over HTTP into a given directory on a worker thread, while a dialog shows the
 * progress in percent, then hands the file to the system as an Android package. onPreExecute
 * builds the dialog. doInBackground writes the file and publishes each new whole percent, and
 * onProgressUpdate moves the bar. onPostExecute closes the dialog and either shows a failure toast
 * or starts the install intent. A null result is how doInBackground reports any failure.
 */
package org.garrorio.app.model.load.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.garrorio.app.model.dialog.DialogHelper;

/**
 * 下载升级安装包并显示进度, 下载完成后交给系统安装.
 * execute(下载地址, 保存目录, 文件名)
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, File> {

    private Activity activity;
    private ProgressDialog progressDialog;

    public ApkDownloadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("正在下载新版本, 请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum of 100 matches the percent values published below.
        progressDialog.setMax(100);
        // The user cannot dismiss the dialog, so it stays open until onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        // params are the URL, the directory and the file name, in that order; mkdirs also creates
        // missing parents.
        File dir = new File(params[1]);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File apk = new File(dir, params[2]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns null before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // 长度未知(-1)时不显示百分比
            long total = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // Example: 3,000,000 of 12,000,000 bytes gives 25. The product is computed
                        // in long, so large files do not overflow int.
                        int percent = (int) (done * 100 / total);
                        // Only a change in the whole percent is published, so at most 101 updates
                        // reach the UI thread.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            } finally {
                // Both streams close even when a read or write fails; the exception then goes on
                // to the catch below.
                output.close();
                input.close();
            }
            return apk;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partly written file before reporting failure.
            apk.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File apk) {
        progressDialog.dismiss();
        if (apk == null) {
            DialogHelper.showToast(activity, "下载失败, 请稍后重试!");
            return;
        }
        // 交给系统安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package MIME type sends the file to the system installer; NEW_TASK lets it start in
        // its own task.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
