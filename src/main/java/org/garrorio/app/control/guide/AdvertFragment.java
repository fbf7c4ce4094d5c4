/*
 * Shows an advert page in a WebView while counting down the stored ad wait time, then tells the
 * main page to move on. initData reads the saved UpdateInfo for the wait seconds and the advert
 * link. initView wires the WebView helper and starts a once-per-second timer, and loadNetwork(0)
 * loads the link. Either the countdown reaching zero or a tap on the skip area cancels the timer
 * and broadcasts refresh code 3. releaseResources cancels any running timer and destroys the
 * WebView.
 */
package org.garrorio.app.control.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.garrorio.app.bean.UpdateInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.update.prefs.UpdateInfoStore;
import org.garrorio.app.model.web.WebHelper;

public class AdvertFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout skipLayout;
	private LinearLayout emptyLayout;
	private TextView timeText;
	private TextView emptyText;
	private ProgressBar progressBar;
	private WebView webView;

	private WebHelper webLoader;
	private int requestId;

	private UpdateInfo updateInfo;

	/**
	 * Pads the remaining seconds to two digits, so 5 shows as "05" and 12 as "12".
	 */
	private DecimalFormat formatter;
	private int countdown;
	/**
	 * countdownTimer and countdownTask are always set and cleared together, so each cancel block
	 * checks only the timer before cancelling both.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTask;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_guide_advert;
	}

	@Override
	public void onStartLoading(int loadIndex) {

	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle bundle) {

	}

	@Override
	public void initData(Bundle bundle) {
		updateInfo = UpdateInfoStore.loadUpdateInfo();
		countdown = updateInfo.getAdWait();
		formatter = new DecimalFormat("00");

		webLoader = new WebHelper(getActivity());
	}

	@Override
	public void initView(LayoutInflater inflater) {
		emptyText.setText("\u6682\u65f6\u65e0\u6cd5\u8bbf\u95ee\u8be5\u7f51\u5740");
		// Uses emptyText, webView and webLoader, so bindViews and initData must already have run
		// before this method.
		webLoader.bindWebView(webView, emptyLayout, progressBar, null, null);

		startCountdown();
	}

	@Override
	public void bindViews(View rootView) {
		skipLayout = (RelativeLayout) rootView
				.findViewById(R.id.relative_start);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.linear_empty);
		timeText = (TextView) rootView.findViewById(R.id.text_time);
		emptyText = (TextView) rootView.findViewById(R.id.text_empty);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_main);
		webView = (WebView) rootView.findViewById(R.id.web_main);
	}

	@Override
	public void initListener() {
		skipLayout.setOnClickListener(this);
	}

	@Override
	public void loadNetwork(int loadIndex) {
		if (loadIndex == 0) {
			requestId = webLoader.loadUrl(updateInfo.getAdLink());
		}
	}

	@Override
	public void releaseResources() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownTask.cancel();
			countdownTask = null;
		}

		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public void onLoadFinished(int loadIndex) {
		if (loadIndex == 0) {
			// Passes back the id that loadUrl returned in loadNetwork(0).
			webLoader.reload(requestId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_start:
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
				countdownTask.cancel();
				countdownTask = null;
			}

			// 通知主页面弹出主页
			RefreshBroadcaster.refreshMainPage(3);
			break;
		}
	}

	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownTask.cancel();
			countdownTask = null;
		}

		timeText.setText(formatter.format(countdown));

		// A daemon timer with zero delay and a one-second period. The first tick shows the
		// starting value again and then decrements it, so a wait of 3 shows 03, 02, 01 and
		// broadcasts about two seconds after start. A wait of 0 or less broadcasts on the first
		// tick.
		countdownTimer = new Timer(true);
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				// Timer ticks run on the timer's own thread, so the view update and the countdown
				// change are posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						timeText.setText(formatter.format(countdown));
						countdown--;

						if (countdown <= 0) {// 停止计时
							// 通知主页面弹出主页
							RefreshBroadcaster
									.refreshMainPage(3);

							if (countdownTimer != null) {
								countdownTimer.cancel();
								countdownTimer = null;

								countdownTask.cancel();
								countdownTask = null;
							}
						}
					}
				});
			}
		};

		countdownTimer.schedule(countdownTask, 0, 1000);
	}
}
