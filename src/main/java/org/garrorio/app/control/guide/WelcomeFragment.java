/*
 * Shows the app version on a welcome screen while checking for updates, keeps the screen up for at
 * least 1.2 seconds, then routes the app. onStartLoading(0) records the start time, and
 * loadNetwork(0) sends the update check with the saved "updatetime". Its callback stores the reply
 * and requests load index 5: the loadNetwork branch for 5 sleeps out the rest of the 1.2 seconds,
 * and the onLoadFinished branch for 5 applies the reply. The decision mirrors the guide's last
 * page: a code-200 reply is applied and may offer an upgrade, otherwise the stored update info
 * decides between refresh codes 2 and 3.
 */
package org.garrorio.app.control.guide;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UpdateInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.database.DbOperator;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.update.prefs.UpdateInfoStore;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.download.ApkDownloadTask;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.util.AppInfoUtil;
import org.garrorio.app.model.util.FileUtils;

public class WelcomeFragment extends BaseFragment {
	private TextView versionText;

	/**
	 * Set by onStartLoading(0) and read in loadNetwork(5) to measure how long the welcome screen
	 * has been up.
	 */
	private long startTime;
	private long elapsed;

	private Gson gson;
	private BaseInfo baseInfo;
	private UpdateInfo updateInfo;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_guide_welcome;
	}

	@Override
	public void onStartLoading(int loadIndex) {
		if (loadIndex == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onRefreshReceived(int refreshType, Bundle bundle) {

	}

	@Override
	public void initData(Bundle bundle) {
		gson = new Gson();
	}

	@Override
	public void initView(LayoutInflater inflater) {
		versionText.setText(AppInfoUtil.getAppInfo(getActivity())
				.getVersion_name());
	}

	@Override
	public void bindViews(View rootView) {
		versionText = (TextView) rootView.findViewById(R.id.text_version);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void loadNetwork(int loadIndex) {
		if (loadIndex == 0) {
			UserApi.checkAppUpdate(PrefsStore.getInstance().getString(
					"updatetime"), new DataLoadListener() {

				@Override
				public void OnLoadDataListener(BaseInfo baseInfo) {
					WelcomeFragment.this.baseInfo = baseInfo;

					load(5);
				}
			});
		} else if (loadIndex == 5) {
			// 欢迎页至少停留1.2秒
			elapsed = System.currentTimeMillis() - startTime;
			// Only the shortfall is slept: 300 ms elapsed sleeps 900 ms more, while 1500 ms
			// elapsed sleeps nothing.
			if (elapsed < 1200) {
				SystemClock.sleep(1200 - elapsed);
			}
		}
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onLoadFinished(int loadIndex) {
		if (loadIndex == 5) {
			// Any code other than 200 ignores the reply's data and uses the previously saved
			// UpdateInfo.
			if (200 != baseInfo.getCode()) {
				updateInfo = UpdateInfoStore.loadUpdateInfo();

				if (updateInfo.getAdLink() != null
						&& !updateInfo.getAdLink().equals("")) {
					// 显示广告
					RefreshBroadcaster
							.refreshMainPage(2);
				} else {
					// 不显示广告
					RefreshBroadcaster
							.refreshMainPage(3);
				}
			} else {
				// The reply data is JSON parsed into UpdateInfo. Then its SQL runs, its last time
				// becomes the next check's "updatetime", and the whole object is saved for later
				// fallbacks.
				updateInfo = gson.fromJson(baseInfo.getData(),
						UpdateInfo.class);

				if (updateInfo.getSqlList() != null) {
					for (int i = 0; i < updateInfo.getSqlList().size(); i++) {
						DbOperator.execSql(updateInfo.getSqlList().get(i));
					}
				}

				// 保存升级时间
				PrefsStore.getInstance().putString("updatetime",
						updateInfo.getLastTime());

				// 持久化升级信息
				UpdateInfoStore.saveUpdateInfo(updateInfo);

				// Compares with != so any version mismatch shows the upgrade dialog; in that case
				// no refresh code is broadcast.
				if (AppInfoUtil.getVersionCode(getActivity()) != updateInfo
						.getVersion()) {
					// 显示升级对话框
					DialogHelper.showUpdateDialog(getActivity(),
							updateInfo.getUpdateContent(), "",
							new ConfirmListener() {

								@Override
								public void onConfirm(int which) {
									new ApkDownloadTask(getActivity())
											.execute(updateInfo
													.getDownloadUrl(),
													FileUtils.getApkDir(false),
													AppUtils.apkName);
								}
							}, new ConfirmListener() {
								@Override
								public void onConfirm(int which) {
									finishWithoutAnimation();
								}
							});
				} else {
					if (updateInfo.getAdLink() != null
							&& !updateInfo.getAdLink()
									.equals("")) {
						// 显示广告
						RefreshBroadcaster
								.refreshMainPage(2);
					} else {
						// 不显示广告
						RefreshBroadcaster
								.refreshMainPage(3);
					}
				}
			}
		}
	}
}
