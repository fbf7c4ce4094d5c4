/*
 * Shows a four-page first-run guide and, from its last page, decides where the app goes next.
 * loadNetwork(0) starts an update check with the saved "updatetime" and keeps the reply in
 * baseInfo; nothing acts on it until the user taps the last page's start area. That tap records
 * the app's version name under "guide". It then either applies a successful reply (running its
 * SQL, saving its time and UpdateInfo, and offering an upgrade if the version code differs) or
 * falls back to the stored UpdateInfo. Finally it broadcasts refresh code 2 or 3, depending on
 * whether an advert link is set.
 */
package org.garrorio.app.control.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class GuideFragment extends BaseFragment {
	private ViewPager pager;
	private GuidePagerAdapter adapter;

	private Gson gson;
	private BaseInfo baseInfo;
	private UpdateInfo updateInfo;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_guide;
	}

	@Override
	public void onStartLoading(int loadIndex) {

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
		adapter = new GuidePagerAdapter(inflater);
		pager.setAdapter(adapter);
	}

	@Override
	public void bindViews(View rootView) {
		pager = (ViewPager) rootView.findViewById(R.id.pager_main);
	}

	@Override
	public void initListener() {

	}

	@Override
	public void loadNetwork(int loadIndex) {
		if (loadIndex == 0) {
			// The reply arrives asynchronously and is only stored here. If the user reaches and
			// taps the last page before it arrives, baseInfo is still null and the stored
			// UpdateInfo is used instead.
			UserApi.checkAppUpdate(PrefsStore.getInstance().getString(
					"updatetime"), new DataLoadListener() {

				@Override
				public void OnLoadDataListener(BaseInfo baseInfo) {
					GuideFragment.this.baseInfo = baseInfo;
				}
			});
		}
	}

	@Override
	public void releaseResources() {

	}

	@Override
	public void onLoadFinished(int loadIndex) {

	}

	/**
	 * Builds each page from one layout, changing only its images and what the start area does;
	 * positions 0 to 2 advance to the next page and position 3 finishes the guide.
	 */
	private class GuidePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public GuidePagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches each key to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.adapter_guide, container,
					false);

			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.relative_start);
			ImageView imageGuide = (ImageView) view
					.findViewById(R.id.image_guide);
			ImageView imageStart = (ImageView) view
					.findViewById(R.id.image_start);

			switch (position) {
			case 0:
				imageGuide.setImageResource(R.drawable.guide_1);
				imageStart.setImageResource(R.drawable.guide_next);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pager.setCurrentItem(1);
					}
				});
				break;
			case 1:
				imageGuide.setImageResource(R.drawable.guide_2);
				imageStart.setImageResource(R.drawable.guide_next);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pager.setCurrentItem(2);
					}
				});
				break;
			case 2:
				imageGuide.setImageResource(R.drawable.guide_3);
				imageStart.setImageResource(R.drawable.guide_next);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pager.setCurrentItem(3);
					}
				});
				break;
			// getCount is 4, so this branch handles only position 3, the last page.
			default:
				imageGuide.setImageResource(R.drawable.guide_4);
				imageStart.setImageResource(R.drawable.selector_guide_start);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 记录已看过引导的版本
						PrefsStore.getInstance().putString(
								"guide",
								AppInfoUtil.getAppInfo(getActivity())
										.getVersion_name());

						// Only a reply with code 200 is applied; a missing reply or any other code
						// falls through to the stored update info.
						if (GuideFragment.this.baseInfo != null
								&& 200 == baseInfo.getCode()) {
							updateInfo = gson.fromJson(baseInfo.getData(),
									UpdateInfo.class);

							// Runs each server-supplied SQL statement in list order; a null list
							// skips this step.
							if (updateInfo.getSqlList() != null) {
								for (int i = 0; i < updateInfo.getSqlList()
										.size(); i++) {
									DbOperator.execSql(updateInfo.getSqlList()
											.get(i));
								}
							}

							// 保存升级时间
							PrefsStore.getInstance().putString(
									"updatetime",
									updateInfo.getLastTime());

							// 持久化升级信息
							UpdateInfoStore.saveUpdateInfo(updateInfo);

							// Any difference in version code, not only a newer server version,
							// shows the upgrade dialog. Confirming downloads the APK from the
							// reply's link into the APK directory under AppUtils.apkName, and the
							// other choice finishes the screen. Neither path broadcasts a refresh.
							if (AppInfoUtil.getVersionCode(getActivity()) != updateInfo
									.getVersion()) {
								// 显示升级对话框
								DialogHelper.showUpdateDialog(getActivity(),
										updateInfo.getUpdateContent(), "",
										new ConfirmListener() {

											@Override
											public void onConfirm(int which) {
												new ApkDownloadTask(
														getActivity())
														.execute(updateInfo
																.getDownloadUrl(),
																FileUtils
																		.getApkDir(false),
																AppUtils.apkName);
											}
										}, new ConfirmListener() {
											@Override
											public void onConfirm(int which) {
												finishWithoutAnimation();
											}
										});
							} else {
								// A null or empty advert link selects code 3; any other link
								// selects code 2, which the code's own comment marks as showing
								// the advert.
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
						} else {
							updateInfo = UpdateInfoStore.loadUpdateInfo();

							if (updateInfo.getAdLink() != null
									&& !updateInfo.getAdLink().equals(
											"")) {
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
				});
				break;
			}

			// Adds the page at index 0 of the container and returns that same view, which
			// isViewFromObject relies on.
			container.addView(view, 0);
			return view;
		}
	}
}
