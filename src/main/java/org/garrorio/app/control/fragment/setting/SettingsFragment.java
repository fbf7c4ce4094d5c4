/*
 * The settings menu. Each row opens its detail screen through DetailJumper, and the logout row
 * first asks for confirmation. A confirmed logout starts load 5, which calls UserApi.logout. Its
 * listener then clears the stored login and AppUtils.currentUser before broadcasting refresh 201.
 * Screens that react to 201, such as the home tabs, check currentUser and therefore already see
 * the user as logged out.
 */
package org.garrorio.app.control.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.dialog.ConfirmListener;
import org.garrorio.app.model.dialog.DialogHelper;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.userdata.UserDao;

/**
 * 设置 (201): rows to the profile, addresses, password, feedback, about and contact screens, and
 * the logout.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private RelativeLayout relativeProfile;
    private RelativeLayout relativeAddress;
    private RelativeLayout relativePassword;
    private RelativeLayout relativeFeedback;
    private RelativeLayout relativeAbout;
    private RelativeLayout relativeContact;
    private TextView textLogout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {

    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView(LayoutInflater inflater) {

    }

    @Override
    public void bindViews(View rootView) {
        relativeProfile = (RelativeLayout) rootView.findViewById(R.id.relative_profile);
        relativeAddress = (RelativeLayout) rootView.findViewById(R.id.relative_address);
        relativePassword = (RelativeLayout) rootView.findViewById(R.id.relative_password);
        relativeFeedback = (RelativeLayout) rootView.findViewById(R.id.relative_feedback);
        relativeAbout = (RelativeLayout) rootView.findViewById(R.id.relative_about);
        relativeContact = (RelativeLayout) rootView.findViewById(R.id.relative_contact);
        textLogout = (TextView) rootView.findViewById(R.id.text_logout);
    }

    @Override
    public void initListener() {
        relativeProfile.setOnClickListener(this);
        relativeAddress.setOnClickListener(this);
        relativePassword.setOnClickListener(this);
        relativeFeedback.setOnClickListener(this);
        relativeAbout.setOnClickListener(this);
        relativeContact.setOnClickListener(this);
        textLogout.setOnClickListener(this);
    }

    /**
     * Load 5 logs out. The local session ends whatever the server answers; the 201 broadcast then
     * closes the detail screens and clears the mine and cart tabs.
     */
    @Override
    public void loadNetwork(int handleType) {
        if (5 == handleType) {
            UserApi.logout(new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // Closes the dialog that loadWithMessage opened before the logout request.
                    DialogHelper.dismiss();
                    // Runs for every answer code, since the listener never reads baseInfo.
                    UserDao.logout();
                    // Must run before refreshLogin. HomeFragment's 201 handler leaves the cart and
                    // mine tabs only when currentUser is already null.
                    AppUtils.currentUser = null;
                    DialogHelper.showToast(getActivity(), "已退出登录!");
                    RefreshBroadcaster.refreshLogin();
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int handleType) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_profile:// 我的资料
                DetailJumper.openProfileModify();
                break;
            case R.id.relative_address:// 收货地址
                DetailJumper.openAddressList(0);
                break;
            case R.id.relative_password:// 修改密码
                DetailJumper.openChangePassword();
                break;
            case R.id.relative_feedback:// 意见反馈
                DetailJumper.openFeedback();
                break;
            case R.id.relative_about:// 关于我们
                DetailJumper.openAbout();
                break;
            case R.id.relative_contact:// 联系我们
                DetailJumper.openContact();
                break;
            case R.id.text_logout:// 退出登录
                // Logout starts only from onConfirm; the dialog itself changes no state.
                DialogHelper.showConfirmDialog(getActivity(), "是否确认退出登录?", new ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Code 5 must match the branch in loadNetwork; the "正在退出" dialog stays up
                        // until the logout listener dismisses it.
                        loadWithMessage(5, "正在退出");
                    }
                });
                break;
            default:
                break;
        }
    }

}
