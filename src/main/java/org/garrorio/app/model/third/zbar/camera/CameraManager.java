/*
 * Owns one rear Camera for scanning. init stores the application context; openDriver opens the
 * camera on a surface and picks the preview size nearest the screen; startPreview and stopPreview
 * toggle preview. Frames come one at a time: requestPreviewFrame installs a one-shot callback that
 * sends the next frame and its size to a caller's Handler. init must run first, or getInstance
 * returns null.
 */
package org.garrorio.app.model.third.zbar.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理: 打开后置摄像头预览, 按需取一帧预览数据交给解码
 */
public class CameraManager {

    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    /** 预览尺寸(横向, x为宽) */
    private Point cameraResolution;
    private boolean previewing;
    private final FrameCallback frameCallback = new FrameCallback();

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Stores the application context, so the singleton never holds an activity.
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * 打开摄像头, 设置预览尺寸并竖屏显示
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Opening twice does nothing, so closeDriver must run before another surface can be
        // attached.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("没有可用的摄像头");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Only the on-screen preview is rotated to portrait; frames keep the sensor's landscape
        // layout, which is why cameraResolution stays landscape.
        camera.setDisplayOrientation(90);
        // Read back after setParameters, so the size is the one the driver accepted, even when no
        // size was chosen.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the handler first makes FrameCallback drop a frame already on its way.
            frameCallback.handler = null;
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据, 以 what 发给 handler: obj为NV21数据, arg1为宽, arg2为高
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            frameCallback.handler = handler;
            frameCallback.what = what;
            camera.setOneShotPreviewCallback(frameCallback);
        }
    }

    /**
     * 与屏幕(横向)宽高最接近的预览尺寸
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Compared landscape to landscape: on a 1080x1920 screen, 1920x1080 scores 0 and 1280x720
        // scores 640+360=1000.
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private class FrameCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int what;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler target = handler;
            // Clearing before sending makes each request deliver at most one frame.
            handler = null;
            if (target != null && data != null) {
                target.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    }
}
