/*
 * Scans codes with the camera, accepts decoded text only if it looks like a JSON scan record, and
 * for mall-type records fetches the product and opens its detail screen. The camera opens once the
 * fragment is resumed and its SurfaceView has a surface, whichever comes last; initCamera then
 * computes the crop rectangle and creates the CaptureHandler. Decoded text arrives through
 * onScanResult: a rejected scan beeps, vibrates and asks for a new preview, while an accepted one
 * loads with type 5. onPause stops the handler and closes the camera, and releaseResources frees
 * the session and the sound players.
 */
package org.garrorio.app.control.scan;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tordanor.shop.R;

import java.io.IOException;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.bean.ScanInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.api.request.ProductApi;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.log.Logger;
import org.garrorio.app.model.util.EmailValidator;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.third.zbar.decode.CaptureHandler;
import org.garrorio.app.model.third.zbar.decode.ScanSession;
import org.garrorio.app.model.third.zbar.camera.CameraManager;

public class ScanFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	private RelativeLayout homeLayout;
	private RelativeLayout scanLayout;
	private SurfaceView surfaceView;
	private ImageView scanLine;

	private Gson gson;
	private ScanInfo scanInfo;
	private ProductInfo productInfo;
	private TranslateAnimation scanAnimation;

	private SurfaceHolder surfaceHolder;
	private AudioManager audioManager;
	private MediaPlayer successPlayer;
	private MediaPlayer failPlayer;
	private AssetFileDescriptor successFile;
	private AssetFileDescriptor failFile;
	private Vibrator vibrator;
	private CaptureHandler captureHandler;
	private ScanSession cameraSession;

	/**
	 * True while the SurfaceView's surface exists; onResume uses it to decide between opening the
	 * camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private boolean beepEnabled;
	private boolean vibrateEnabled;

	private int cropLeft;
	private int cropTop;
	private int cropWidth;
	private int cropHeight;

	private boolean isDecoding;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_scan;
	}

	@Override
	public void onStartLoading(int loadType) {

	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle bundle) {

	}

	@Override
	public void initData(Bundle bundle) {
		gson = new Gson();

		CameraManager.init(getActivity());
		hasSurface = false;
		cameraSession = new ScanSession(getActivity());

		beepEnabled = true;
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Beep players are only created when the ringer mode is normal; in any other mode
		// beepEnabled is false and both players stay null.
		if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
			beepEnabled = true;

			// The volume keys then adjust the music stream, the same stream both players use.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			successPlayer = new MediaPlayer();
			successPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			successPlayer.setOnCompletionListener(this);
			successFile = getResources().openRawResourceFd(R.raw.scan_success);
			try {
				successPlayer.setDataSource(successFile.getFileDescriptor(), successFile.getStartOffset(), successFile.getLength());
				// If setDataSource or prepare throws, the player is nulled, and every later use
				// checks for null before touching it.
				successFile.close();
				successPlayer.setVolume(0.5f, 0.5f);
				successPlayer.prepare();
			} catch (IOException e) {
				successPlayer = null;
			}

			failPlayer = new MediaPlayer();
			failPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			failPlayer.setOnCompletionListener(this);
			failFile = getResources().openRawResourceFd(R.raw.scan_fail);
			try {
				failPlayer.setDataSource(failFile.getFileDescriptor(), failFile.getStartOffset(), failFile.getLength());
				failFile.close();
				failPlayer.setVolume(0.5f, 0.5f);
				failPlayer.prepare();
			} catch (IOException e) {
				failPlayer = null;
			}
		} else {
			beepEnabled = false;
		}

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrateEnabled = true;

		isDecoding = false;
	}

	@Override
	public void initView(LayoutInflater inflater) {

		// The scan line slides from the top to 90% of the parent's height in 1.5 s, reversing
		// forever.
		scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
		scanAnimation.setDuration(1500);
		scanAnimation.setRepeatCount(Animation.INFINITE);
		scanAnimation.setRepeatMode(Animation.REVERSE);
		scanAnimation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(scanAnimation);
	}

	@Override
	public void bindViews(View rootView) {
		homeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_home);
		scanLayout = (RelativeLayout) rootView.findViewById(R.id.relative_scan);
		surfaceView = (SurfaceView) rootView.findViewById(R.id.surface_main);
		scanLine = (ImageView) rootView.findViewById(R.id.image_line);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void loadNetwork(int loadType) {
		// Load type 5 comes from handleResult; only mall records fetch anything here, and other
		// types are finished in onLoadFinished.
		if (5 == loadType && ScanInfo.TYPE_MALL == scanInfo.getType()) {
			ProductApi.getProductDetail(scanInfo.getId(), new DataLoadListener() {
				@Override
				public void OnLoadDataListener(BaseInfo baseInfo) {
					// The progress dialog from loadWithMessage is dismissed in both outcomes; an
					// error shows the server message and resumes scanning, while success opens the
					// product and closes this screen.
					DialogHelper.dismiss();

					if (200 != baseInfo.getCode()) {
						DialogHelper.showToast(getActivity(), baseInfo.getMessage() + ", 请重新扫描!");

						restartScanning();
					} else {
						productInfo = gson.fromJson(baseInfo.getData(), ProductInfo.class);

						DetailJumper.openProduct(productInfo);
						finishWithoutAnimation();
					}
				}
			});
		}
	}

	@Override
	public void releaseResources() {
		// The players may be null after a failed setup or a non-normal ringer mode, hence the
		// checks.
		cameraSession.shutdown();
		if (null != successPlayer) {
			successPlayer.release();
		}
		if (null != failPlayer) {
			failPlayer.release();
		}
	}

	@Override
	public void onLoadFinished(int loadType) {
		// Other scan types load nothing, so scanning goes on at once.
		if (5 == loadType && ScanInfo.TYPE_MALL != scanInfo.getType()) {
			DialogHelper.dismiss();
			restartScanning();
		}
	}

	/**
	 * Starts the line again and asks for a new preview frame. A paused screen has no handler; its
	 * resume restarts the preview.
	 */
	private void restartScanning() {
		scanLine.startAnimation(scanAnimation);
		if (null != captureHandler) {
			captureHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	public void onScanResult(String scanResultString) {
		cameraSession.onActivity();

		handleResult(scanResultString);
	}

	private void handleResult(String scanResultString) {
		Logger.log("Scan", "scan data:", "\t" + scanResultString);

		// Text is accepted only when it is non-empty and contains the substrings "phone", "type"
		// and "id"; plain text such as a bare barcode number fails this and takes the failure path
		// without parsing.
		if (EmailValidator.isNotEmpty(scanResultString) && scanResultString.contains("phone") && scanResultString.contains("type") && scanResultString.contains("id")) {
			try {
				scanInfo = gson.fromJson(scanResultString, ScanInfo.class);
			} catch (JsonSyntaxException e) {
				// not JSON after all: a failed scan like any other text
				handleResult("");
				return;
			}

			if (beepEnabled && null != successPlayer) {
				successPlayer.start();
			}

			// The line stops while the record is fetched; restartScanning starts it again if
			// scanning resumes.
			scanLine.clearAnimation();

			// No new preview is requested here, so decoding waits until loadNetwork or
			// onLoadFinished restarts scanning or the screen closes.
			loadWithMessage(5, "正在获取数据");
		} else {
			if (beepEnabled && null != failPlayer) {
				failPlayer.start();
			}

			if (vibrateEnabled) {
				vibrator.vibrate(200);
			}

			DialogHelper.showToast(getActivity(), "您扫描的不是蓝湾的条形码, 请重新扫描!");
			captureHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);

			// scale the scan frame from view coordinates to the camera resolution, whose axes are swapped
			Point point = CameraManager.getInstance().getCameraResolution();
			// Example: a 1920x1080 camera gives width 1080 and height 1920; with a 720x1280 home
			// layout and a 400x400 scan frame at (160, 320), the crop is left 240, top 480, width
			// 600, height 600. Multiplying before dividing leaves the integer rounding to the last
			// step.
			int width = point.y;
			int height = point.x;

			cropLeft = scanLayout.getLeft() * width / homeLayout.getWidth();
			cropTop = scanLayout.getTop() * height / homeLayout.getHeight();
			cropWidth = scanLayout.getWidth() * width / homeLayout.getWidth();
			cropHeight = scanLayout.getHeight() * height / homeLayout.getHeight();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}

		// On either exception the method returns before this point and captureHandler stays null,
		// so restartScanning sends nothing; an existing handler is kept rather than replaced.
		if (null == captureHandler) {
			captureHandler = new CaptureHandler(this);
		}
	}

	public boolean isDecoding() {
		return isDecoding;
	}

	public int getCropLeft() {
		return cropLeft;
	}

	public int getCropTop() {
		return cropTop;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Rewinding after each play lets the same prepared player start again on the next scan.
		player.seekTo(0);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dropping the handler makes restartScanning skip its message while paused; initCamera
		// creates a new one on resume.
		if (null != captureHandler) {
			captureHandler.stop();
			captureHandler = null;
		}

		CameraManager.getInstance().closeDriver();
	}

	@Override
	public void onResume() {
		super.onResume();

		surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it once the surface appears.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The flag stops a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;

			initCamera(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface instead of opening the camera
		// on one that is gone.
		hasSurface = false;
	}

}
