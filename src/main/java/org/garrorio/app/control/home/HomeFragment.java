package org.garrorio.app.control.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.ui.category.CategoryFragment;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.pager.MainPagerAdapter;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.convenientbanner.NoScrollViewPager;

/**
 * 首页: the five tabs of MainPagerAdapter (商城, 分类, 消息, 购物车, 我的) under a search and scan
 * bar, switched by the tab bar or by refresh 101. The cart and mine tabs need a user: a logged-out
 * user who picks one gets the login screen instead.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private RelativeLayout relativeTop;
    private LinearLayout linearSearch;
    private RelativeLayout relativeScan;
    private NoScrollViewPager pagerHome;
    private TextView[] tabTexts;
    private TextView textBadge;

    // *********************
    // Data
    // *********************
    private MainPagerAdapter pagerAdapter;
    private int currentTab;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onStartLoading(int handleType) {

    }

    @Override
    public void onRefreshReceived(int refreshType, Bundle bundle) {
        switch (refreshType) {
            case 101:// 切换标签
                selectTab(Integer.parseInt(bundle.getString("jump_type")));
                break;
            case 201:// 登录状态变化: a logged-out user leaves the tabs that need a user
                if (AppUtils.currentUser == null && currentTab >= 3) {
                    selectTab(0);
                }
                break;
            case 202:// 角标
                showBadge();
                break;
            case 2009:// 商城分类: kept for the category tab, which may not be built yet
                CategoryFragment.typeListJson = bundle.getString("mall_type_list");
                break;
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        currentTab = 0;
    }

    @Override
    public void initView(LayoutInflater inflater) {
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        pagerHome.setAdapter(pagerAdapter);
        // All five tabs stay alive, so each keeps hearing its refresh broadcasts.
        pagerHome.setOffscreenPageLimit(4);
        selectTab(currentTab);
        showBadge();
    }

    @Override
    public void bindViews(View rootView) {
        relativeTop = (RelativeLayout) rootView.findViewById(R.id.relative_home_top);
        linearSearch = (LinearLayout) rootView.findViewById(R.id.linear_home_search);
        relativeScan = (RelativeLayout) rootView.findViewById(R.id.relative_home_scan);
        pagerHome = (NoScrollViewPager) rootView.findViewById(R.id.pager_home);
        tabTexts = new TextView[]{
                (TextView) rootView.findViewById(R.id.text_tab_mall),
                (TextView) rootView.findViewById(R.id.text_tab_category),
                (TextView) rootView.findViewById(R.id.text_tab_message),
                (TextView) rootView.findViewById(R.id.text_tab_cart),
                (TextView) rootView.findViewById(R.id.text_tab_mine)};
        textBadge = (TextView) rootView.findViewById(R.id.text_home_badge);
    }

    @Override
    public void initListener() {
        linearSearch.setOnClickListener(this);
        relativeScan.setOnClickListener(this);
        for (TextView tabText : tabTexts) {
            tabText.setOnClickListener(this);
        }
    }

    @Override
    public void loadNetwork(int handleType) {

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
            case R.id.linear_home_search:// 搜索
                DetailJumper.openMallSearch();
                break;
            case R.id.relative_home_scan:// 扫一扫
                DetailJumper.openScan();
                break;
            default:
                for (int i = 0; i < tabTexts.length; i++) {
                    if (v == tabTexts[i]) {
                        selectTab(i);
                    }
                }
                break;
        }
    }

    /**
     * Shows tab 0 to 4. The cart (3) and mine (4) tabs open the login screen instead while no user
     * is logged in. The search and scan bar shows over the mall and category tabs.
     */
    private void selectTab(int tab) {
        if (tab >= 3 && AppUtils.currentUser == null) {
            DetailJumper.openLogin();
            return;
        }
        currentTab = tab;
        pagerHome.setCurrentItem(tab);
        relativeTop.setVisibility(tab < 2 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setTextColor(ColorUtil.getColor(i == tab ? R.color.red : R.color.black));
        }
    }

    /**
     * The message tab's badge: the apply and invite counts MineFragment publishes and the chat's
     * unread messages, hidden at 0 and capped at "99+".
     */
    private void showBadge() {
        int count = AppUtils.applyCount + AppUtils.inviteCount + EMClient.getInstance().chatManager().getUnreadMessageCount();
        textBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        textBadge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

}
