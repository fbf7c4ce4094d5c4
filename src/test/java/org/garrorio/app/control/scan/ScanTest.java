package org.garrorio.app.control.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.third.zbar.camera.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ShopServer;

/**
 * QR scan (6000) from the home screen: codes are shown to Robolectric's camera as preview frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void productCodeOpensTheProductOtherCodesFailAndScanningGoesOn() throws Exception {
        // the players are the success then the fail sound
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        final ActivityMain main = AppRunner.launch();
        AppRunner.pumpUntil("home", () -> main.findViewById(R.id.relative_home_scan) != null, 30000);
        AppRunner.click(main.findViewById(R.id.relative_home_scan));
        final Activity scan = AppRunner.openStarted();
        assertTrue(AppRunner.texts(scan.getWindow().getDecorView()).contains("二维码扫描"));
        SurfaceView surface = scan.findViewById(R.id.surface_main);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ScanFragment fragment = (ScanFragment) ((FragmentActivity) scan).getSupportFragmentManager().getFragments().get(0);
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");

        // plain text: fail sound, vibration, message, and the next frame is read again
        shadowOf(camera).invokePreviewCallback(frame("http://example.com", fragment));
        AppRunner.pumpUntil("the fail message", () -> "您扫描的不是蓝湾的条形码, 请重新扫描!".equals(toast()), 5000);
        assertEquals(200, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        AppRunner.pump(500);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(1)).getState());

        // a product the server does not know: its message, and the next frame is read again
        shadowOf(camera).invokePreviewCallback(frame("{\"type\":1,\"id\":\"999\",\"phone\":\"\"}", fragment));
        AppRunner.pumpUntil("the server's message", () -> "该商品不存在, 请重新扫描!".equals(toast()), 10000);
        assertFalse(scan.isFinishing());

        // the three words without JSON: the fail message, and the next frame is read again
        ShadowToast.reset();
        shadowOf(camera).invokePreviewCallback(frame("phone, type, id", fragment));
        AppRunner.pumpUntil("the fail message", () -> ShadowToast.getLatestToast() != null && "您扫描的不是蓝湾的条形码, 请重新扫描!".equals(toast()), 5000);

        // a code of another type loads nothing: the loading ends and the next frame is read again
        final Dialog earlier = ShadowDialog.getLatestDialog();
        shadowOf(camera).invokePreviewCallback(frame("{\"type\":2,\"id\":\"2\",\"phone\":\"\"}", fragment));
        AppRunner.pumpUntil("the loading gone", () -> ShadowDialog.getLatestDialog() != earlier && !ShadowDialog.getLatestDialog().isShowing(), 5000);

        // the user leaves while a product loads and the server refuses it; back again, scanning goes on
        ShadowToast.reset();
        final Dialog typeTwo = ShadowDialog.getLatestDialog();
        synchronized (ShopServer.get()) {
            // the server answers once the screen is paused
            shadowOf(camera).invokePreviewCallback(frame("{\"type\":1,\"id\":\"999\",\"phone\":\"\"}", fragment));
            AppRunner.pumpUntil("the loading", () -> ShadowDialog.getLatestDialog() != typeTwo, 5000);
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(scan);
        }
        AppRunner.pumpUntil("the server's message", () -> ShadowToast.getLatestToast() != null && "该商品不存在, 请重新扫描!".equals(toast()), 10000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scan);
        // as the system resumes it: the fragments resume after the activity
        ReflectionHelpers.callInstanceMethod(scan, "onPostResume");
        camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");

        // a product's code opens its detail
        shadowOf(camera).invokePreviewCallback(frame("{\"type\":1,\"id\":\"2\",\"phone\":\"13800000000\"}", fragment));
        AppRunner.pumpUntil("the scan closes", scan::isFinishing, 10000);
        final Activity detail = AppRunner.openStarted();
        AppRunner.pumpUntil("the product", () -> AppRunner.findText(detail.getWindow().getDecorView(), "¥159.00") != null, 10000);
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("每日坚果礼盒", "商品详情")));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * An NV21 landscape preview frame holding the QR code of the text in the middle of the scan frame
     * (the frame is read turned to portrait).
     */
    private static byte[] frame(String text, ScanFragment fragment) throws Exception {
        Point resolution = CameraManager.getInstance().getCameraResolution();
        int size = Math.min(fragment.getCropWidth(), fragment.getCropHeight()) * 3 / 4;
        int left = fragment.getCropLeft() + (fragment.getCropWidth() - size) / 2;
        int top = fragment.getCropTop() + (fragment.getCropHeight() - size) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] data = new byte[resolution.x * resolution.y * 3 / 2];
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // portrait (px, py) is landscape (py, height - 1 - px)
                data[(top + y) + (resolution.y - 1 - left - x) * resolution.x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }
}
