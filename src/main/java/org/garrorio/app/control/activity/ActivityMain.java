/*
 * Runs start-up as a four-page sequence in one frame: guide (0), welcome (1), advert (2) and home
 * (3), with pageIndex recording the page on screen. initState chooses the first page and fills the
 * AppUtils globals before initContent shows it. Back presses move pageIndex forward through the
 * pages, and a refresh broadcast of type 100 can jump straight to any page. showPage swaps the
 * fragments with a fade.
 */
package org.garrorio.app.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import com.tordanor.shop.R;

import org.garrorio.app.bean.UpdateInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.guide.AdvertFragment;
import org.garrorio.app.control.guide.GuideFragment;
import org.garrorio.app.control.guide.WelcomeFragment;
import org.garrorio.app.control.home.HomeFragment;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.update.prefs.UpdateInfoStore;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.log.Logger;
import org.garrorio.app.model.third.getui.GetuiPushHelper;
import org.garrorio.app.model.third.notification.NotificationHelper;
import org.garrorio.app.model.third.picker.ImagePicker;
import org.garrorio.app.model.util.AppInfoUtil;

public class ActivityMain extends BaseActivity {

    // *********************
    // Data
    // *********************
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Read by onBackPressed to choose the next step; a value outside 0 to 3 makes showPage show
     * nothing.
     */
    private int pageIndex;
    private UpdateInfo updateInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void handleRefresh(int refreshType, Bundle data) {
        if (refreshType == 100) {
            // Type 100 needs a non-null bundle holding a numeric string under jump_type;
            // Integer.parseInt throws NumberFormatException when the value is missing or not a
            // number.
            pageIndex = Integer.parseInt(data.getString("jump_type"));
            showPage(pageIndex);
        } else if (refreshType == 302) {
            NotificationHelper.getInstance(this).cancel();
        }
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        String guideVersion = PrefsStore.getInstance().getString("guide");
        // The guide is skipped (page 1) only when the stored guide value equals the current
        // version name; a missing value or one from another version gives page 0.
        if (guideVersion != null && AppInfoUtil.getAppInfo(this).getVersion_name().equals(PrefsStore.getInstance().getString("guide"))) {
            pageIndex = 1;
        } else {
            pageIndex = 0;
        }
        // updatetime is written once, by the first launch that finds it absent.
        if (PrefsStore.getInstance().getString("updatetime") == null) {
            PrefsStore.getInstance().putString("updatetime", AppUtils.getTimestampSeconds());
        }
        // Fills the AppUtils globals that other screens read, before initContent creates any
        // fragment.
        AppUtils.currentUser = UserDao.getCurrentUser();
        AppUtils.screenWidth = AppInfoUtil.getAppInfo(this).getScreen_width();
        AppUtils.screenHeight = AppInfoUtil.getAppInfo(this).getScreen_height();
        // 初始化个推
        GetuiPushHelper.initPush(AppUtils.getContext());
        NotificationHelper.getInstance(this).cancel();
        Logger.log("Channel", "channel:", "\t" + AppInfoUtil.getAppInfo(this).getChannel());
    }

    @Override
    public void initContent(LayoutInflater inflater) {
        showPage(pageIndex);
    }

    private void showPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                currentFragment = new GuideFragment();
                break;
            case 1:
                currentFragment = new WelcomeFragment();
                break;
            case 2:
                currentFragment = new AdvertFragment();
                break;
            case 3:
                currentFragment = new HomeFragment();
                break;
            default:
                return;
        }
        fragmentManager = getSupportFragmentManager();
        // replace discards the previous page's fragment; commitAllowingStateLoss allows the switch
        // even after the activity state has been saved.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                .replace(R.id.frame_main, currentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void releaseResources() {
        // Clears the image picker cache when this activity is destroyed.
        ImagePicker.getInstance().deleteCache();
    }

    @Override
    public void onBackPressed() {
        // Back acts as "next" through the start-up pages: from 1 it goes to 2 when the stored
        // update info has a non-empty ad link, otherwise straight to 3, so a null ad link on page
        // 1 gives page 3; from 2 it goes to 3. Only page 0 uses the default back handling, and
        // page 3 asks for confirmation before finishing.
        switch (pageIndex) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                updateInfo = UpdateInfoStore.loadUpdateInfo();
                if (updateInfo.getAdLink() != null && !updateInfo.getAdLink().equals("")) {
                    // 有广告
                    pageIndex = 2;
                    showPage(pageIndex);
                } else {
                    pageIndex = 3;
                    showPage(pageIndex);
                }
                break;
            case 2:
                pageIndex = 3;
                showPage(pageIndex);
                break;
            case 3:
                DialogHelper.showConfirmDialog(this, "是否确认离开" + getResources().getString(R.string.app_name) + "?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int index) {
                        finishSelf(true);
                    }
                });
                break;
            default:
                finishSelf(true);
                break;
        }
    }

}
