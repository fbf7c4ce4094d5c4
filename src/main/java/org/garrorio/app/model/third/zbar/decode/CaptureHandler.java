/*
 * Runs the scan loop across two threads. The camera delivers a preview frame to a private decode
 * thread, which rotates, crops and decodes it with ZXing. It then posts success or failure back to
 * this main-thread handler. A failure or a restart message requests another frame; a success goes
 * to the fragment and the loop waits. The running flag, which stop clears, makes late messages do
 * nothing.
 */
package org.garrorio.app.model.third.zbar.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tordanor.shop.R;

import java.util.EnumMap;
import java.util.Map;

import org.garrorio.app.control.scan.ScanFragment;
import org.garrorio.app.model.third.zbar.camera.CameraManager;

/**
 * 扫码循环: 取预览帧, 在解码线程按扫描框裁剪后解码, 识别出的文字在界面线程交给 ScanFragment.onScanResult;
 * 识别后暂停, 收到 R.id.restart_preview 再继续
 */
public class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ScanFragment fragment;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader;
    private boolean running;

    public CaptureHandler(ScanFragment fragment) {
        // Bound to the main looper, so onScanResult and frame requests run on the UI thread
        // whatever thread constructs this.
        super(Looper.getMainLooper());
        this.fragment = fragment;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("ScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (DECODE == msg.what) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        running = true;
        // Construction starts the loop, so openDriver must already have run; otherwise both calls
        // do nothing because the camera is null.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        // Each failed frame requests the next one straight away, so decoding continues until a
        // code is found.
        if (R.id.restart_preview == msg.what || DECODE_FAILED == msg.what) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
        } else if (DECODE_SUCCEEDED == msg.what) {
            fragment.onScanResult((String) msg.obj);
        }
    }

    /**
     * 停止扫码: 停止预览, 结束解码线程, 丢弃未处理的结果
     */
    public void stop() {
        running = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        // Results the decode thread has already queued are discarded, so the fragment gets none
        // after stop.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }

    /**
     * 在解码线程执行: 横向的帧先转为竖屏, 再按扫描框裁剪解码
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates the luminance plane 90 degrees clockwise. Pixel (x, y) of a 640x480
                // frame lands at row x, column 479-y of a 480-wide image. Only the first
                // width*height bytes, NV21's Y plane, are read.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int portraitWidth = height;
        int portraitHeight = width;

        // The scan frame is read from the fragment on the decode thread for every frame, in the
        // rotated frame's coordinates.
        int left = fragment.getCropLeft();
        int top = fragment.getCropTop();
        int cropWidth = fragment.getCropWidth();
        int cropHeight = fragment.getCropHeight();
        // 扫描框无效时解码整帧
        if (cropWidth <= 0 || cropHeight <= 0 || left < 0 || top < 0
                || left + cropWidth > portraitWidth || top + cropHeight > portraitHeight) {
            left = 0;
            top = 0;
            cropWidth = portraitWidth;
            cropHeight = portraitHeight;
        }

        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
                    left, top, cropWidth, cropHeight, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            reader.reset();
        }
        if (text != null) {
            // Posting to this handler carries the result from the decode thread to the main
            // thread.
            obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }
}
