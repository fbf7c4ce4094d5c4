/*
 * Hosts two message pages in a non-swipeable pager and switches between them with two text tabs.
 * currentTab, 0 or 1, is the only selection state. onClick changes it only when a different tab is
 * tapped, and updateTabs then moves the pager and restyles both tabs from that value.
 */
package org.garrorio.app.control.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.message.MessagePagerAdapter;
import org.garrorio.app.view.convenientbanner.NoScrollViewPager;

/**
 * 消息模块
 */
public class MessageTabFragment extends BaseFragment implements View.OnClickListener {
    public MessageTabFragment() {
    }

    /**
     * 0 selects the message page and 1 the system page; updateTabs derives pager position, icon
     * visibility and text colour from it.
     */
    private int currentTab;

    private Gson gson;

    private ImageView messageIcon;
    private ImageView systemIcon;

    private TextView messageTabText;
    private TextView systemTabText;
    private ImageView messageNewBadge;
    private ImageView systemNewBadge;

    private NoScrollViewPager pager;

    private MessagePagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onStartLoading(int what) {
    }

    @Override
    public void onRefreshReceived(int what, Bundle data) {
    }

    @Override
    public void initData(Bundle bundle) {
        gson = new Gson();

        currentTab = 0;
    }

    @Override
    public void initView(LayoutInflater inflater) {
        // Both new-message badges start hidden.
        messageNewBadge.setVisibility(View.GONE);
        systemNewBadge.setVisibility(View.GONE);

        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so once created, every page stays attached
        // instead of being destroyed when not shown.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    @Override
    public void bindViews(View view) {
        messageIcon = view.findViewById(R.id.image_message);
        systemIcon = view.findViewById(R.id.image_system);

        messageNewBadge = view.findViewById(R.id.image_message_new);
        systemNewBadge = view.findViewById(R.id.image_system_new);

        messageTabText = view.findViewById(R.id.text_message);
        systemTabText = view.findViewById(R.id.text_system);

        pager = view.findViewById(R.id.pager_main);
    }

    @Override
    public void initListener() {
        messageTabText.setOnClickListener(this);
        systemTabText.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int what) {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onLoadFinished(int what) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_message:
                // Tapping the tab that is already selected does nothing.
                if(currentTab != 0){
                    currentTab = 0;
                    updateTabs();
                }
                break;
            case R.id.text_system:
                if(currentTab != 1){
                    currentTab = 1;
                    updateTabs();
                }
                break;
            default:
                break;
        }
    }

    private void updateTabs(){
        // The tab index is used directly as the pager index, so the adapter's page order must be
        // message at 0 and system at 1.
        pager.setCurrentItem(currentTab);

        // INVISIBLE rather than GONE keeps the hidden icon's space, so the tab row does not shift
        // when the selection changes.
        messageIcon.setVisibility(0 == currentTab ? View.VISIBLE : View.INVISIBLE);
        systemIcon.setVisibility(1 == currentTab ? View.VISIBLE : View.INVISIBLE);

        // Red marks the selected tab and black the other.
        messageTabText.setTextColor(ColorUtil.getColor(0 == currentTab ? R.color.red : R.color.black));
        systemTabText.setTextColor(ColorUtil.getColor(1 == currentTab ? R.color.red : R.color.black));
    }
}
