package org.garrorio.app.model.third.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.util.FileUtils;

/**
 * 图片选取: 拍照或从相册选取, 可裁剪. 结果由BaseActivity.onActivityResult转来,
 * 得到的图片以 RefreshBroadcaster.refreshImage (203) 发出
 */
public class ImagePicker {

    /**
     * Request codes routed through onActivityResult; any other code is ignored, so these must not
     * clash with the host activity's own codes.
     */
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_GALLERY = 3002;
    private static final int REQUEST_CROP = 3003;

    /** 裁剪输出边长(px) */
    private static final int CROP_SIZE = 300;

    private static ImagePicker instance;

    /** 本次选取是否裁剪 */
    private boolean crop;
    /** 拍照保存的文件 */
    private File cameraFile;
    /** 裁剪保存的文件 */
    private File cropFile;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * 拍照(不裁剪)
     */
    public void takePhoto(Activity activity) {
        // Resetting the flag matters because the shared instance keeps the mode from an earlier
        // showPicker call.
        crop = false;
        startCamera(activity);
    }

    /**
     * 选择拍照或相册
     *
     * @param crop 是否裁剪为正方形
     */
    public void showPicker(final Activity activity, final boolean crop) {
        DialogHelper.showListDialog(activity, "选择图片", Arrays.asList("拍照", "从相册选择"), new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Stored on the shared instance so onActivityResult, which runs later, can read
                // it.
                ImagePicker.this.crop = crop;
                if (0 == which) {
                    startCamera(activity);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startForResult(activity, intent, REQUEST_GALLERY);
                }
            }
        });
    }

    /**
     * 处理拍照, 相册和裁剪的返回; 其它请求不处理
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop screen ends here and nothing is sent.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (cameraFile == null || !cameraFile.exists()) {
                    DialogHelper.showToast(activity, "拍照失败, 请重试!");
                } else if (crop) {
                    // The photo file is both the crop source and the fallback sent unchanged when
                    // no crop app exists.
                    startCrop(activity, Uri.fromFile(cameraFile), cameraFile);
                } else {
                    sendImage(cameraFile);
                }
                break;
            case REQUEST_GALLERY:
                // 相册返回的是content地址, 先复制为本地文件
                File picked = data == null || data.getData() == null ? null : copyToCache(activity, data.getData());
                if (picked == null) {
                    DialogHelper.showToast(activity, "读取图片失败, 请重试!");
                } else if (crop) {
                    startCrop(activity, Uri.fromFile(picked), picked);
                } else {
                    sendImage(picked);
                }
                break;
            case REQUEST_CROP:
                // If the crop app wrote no file, no image is sent and no message is shown.
                if (cropFile != null && cropFile.exists()) {
                    sendImage(cropFile);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除拍照, 选取和裁剪产生的临时文件
     */
    public void deleteCache() {
        FileUtils.clearDirectory(getCacheDir().getAbsolutePath());
    }

    private void startCamera(Activity activity) {
        // Kept in a field because this case finds the photo through the field, not through the
        // returned intent.
        cameraFile = newCacheFile("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startForResult(activity, intent, REQUEST_CAMERA);
    }

    /**
     * 系统裁剪; 没有可用的裁剪程序时直接使用原图
     */
    private void startCrop(Activity activity, Uri source, File original) {
        cropFile = newCacheFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Standard extras of the crop action: 1:1 aspect, 300 by 300 px output, written as JPEG to
        // cropFile rather than returned as bitmap data.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        // Checking resolution first sends the uncropped original when no app handles the crop
        // action, instead of only showing the error toast.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            sendImage(original);
            return;
        }
        startForResult(activity, intent, REQUEST_CROP);
    }

    private void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showToast(activity, "没有可用的程序!");
        }
    }

    private void sendImage(File file) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setUri("file://" + file.getAbsolutePath());
        RefreshBroadcaster.refreshImage(imageInfo);
    }

    private File copyToCache(Activity activity, Uri uri) {
        File file = newCacheFile("pick_");
        try {
            InputStream input = activity.getContentResolver().openInputStream(uri);
            // openInputStream may return null; the file has not been created yet, so nothing needs
            // deleting.
            if (input == null) {
                return null;
            }
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
            return file;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    private File newCacheFile(String prefix) {
        // Each name is the prefix plus the current milliseconds, e.g. crop_<millis>.jpg.
        return new File(getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
    }

    private File getCacheDir() {
        // Created on demand, so every caller can write into the directory and deleteCache can
        // clear it.
        File dir = new File(FileUtils.getAppDir(AppUtils.getContext(), false) + AppUtils.tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
