/*
 * Personal center screen. It shows the current user's name, level and avatar from
 * AppUtils.currentUser and opens order lists and other pages. Load 0 fetches order counts, writes
 * the returned level and balance into the cached user and saves it through UserDao. It then
 * broadcasts user, badge and ExtraInfo refreshes; when logged out it broadcasts zeros instead.
 * Loading runs only when both prepared (set in initData) and visible (from setUserVisibleHint)
 * hold, checked on resume and on each visibility change. The status badges are drawn only from an
 * ExtraInfo that arrives as refresh code 2008, and updateOrderCounts caps each badge at "99+".
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ExtraInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.load.volley.toolbox.ImageLoader2;

/**
 * 我的个人中心界面
 */
public class MineFragment extends BaseFragment implements OnClickListener {

    // 头像
    private ImageView imageIcon;
    // 用户名称
    private TextView textName;

    /**
     * Set true in initData; together with visible it keeps load(0) from running before setup or
     * while the page is hidden.
     */
    private boolean prepared;
    /**
     * Last value passed to setUserVisibleHint; false until the first call.
     */
    private boolean visible;

    // 用户等级
    private TextView textLevel;

    /**
     * Badge views for the four order states; each is hidden when its count is zero.
     */
    private TextView textWaitPay;
    private TextView textWaitSend;
    private TextView textWaitReceive;
    private TextView textWaitComment;

    // 我的订单
    private LinearLayout linearOrder;
    // 我的待支付
    private LinearLayout linearWaitPay;
    // 我的待发货
    private LinearLayout linearWaitSend;
    // 我的待收货
    private LinearLayout linearWaitReceive;
    // 我的待评价
    private LinearLayout linearWaitComment;

    // 扫一扫
    private RelativeLayout relativeScan;
    // 我的收藏
    private RelativeLayout relativeCollect;
    private RelativeLayout relativeSetup;
    // 我的VIP
    private RelativeLayout relativeVip;

    /**
     * The counts this screen last broadcast through refreshExtra: zeros after init or logout,
     * server data after a successful load.
     */
    private ExtraInfo publishedExtra;
    private Gson gson;

    /**
     * Counts received through refresh code 2008 and drawn by updateOrderCounts; null before the
     * first such refresh.
     */
    private ExtraInfo extraInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onStartLoading(int loadType) {

    }

    @Override
    public void onRefreshReceived(int what, Bundle bundle) {
        // 201 reloads both the user display and the counts; 604 and 605 reload counts only; 202
        // reloads the user display only.
        if (what == 201) {
            // 加载用户信息
            this.loadUserInfo();

            this.load(0);
        } else if (what == 604) {
            this.load(0);
        } else if (what == 605) {
            this.load(0);
        } else if (what == 202) {
            // 加载用户信息
            this.loadUserInfo();

        } else if (what == 2008) {
            //更新列表订单数量
            this.extraInfo = gson.fromJson(bundle.getString("extra_info"), ExtraInfo.class);
            // Redraws the badges from the ExtraInfo just parsed from the bundle.
            this.updateOrderCounts();
        }


    }

    /**
     * 加载个人信息
     */
    private void loadUserInfo() {

        // With no logged-in user, name and level show as empty text.
        this.textName.setText(AppUtils.currentUser == null ? "" : AppUtils.currentUser.getUserName());
        this.textLevel.setText(AppUtils.currentUser == null ? "" : AppUtils.currentUser.getUserLevel());

        // With no user an empty URL is passed, and the default circle drawable is given for both
        // trailing arguments.
        ImageLoader2.getInstance().displayImage(AppUtils.currentUser == null ? "" : AppUtils.currentUser.getPhotoUrl(), this.imageIcon,
                R.drawable.default_user_circle,
                R.drawable.default_user_circle);
    }

    private void updateOrderCounts() {

        // A badge shows only for a count above zero, so zero and negative values both hide it.
        this.textWaitPay.setVisibility(extraInfo.getWaitPayCount() > 0 ? View.VISIBLE : View.GONE);
        this.textWaitSend.setVisibility(extraInfo.getWaitSendCount() > 0 ? View.VISIBLE : View.GONE);
        this.textWaitReceive.setVisibility(extraInfo.getWaitReceiveCount() > 0 ? View.VISIBLE : View.GONE);
        this.textWaitComment.setVisibility(extraInfo.getWaitCommentCount() > 0 ? View.VISIBLE : View.GONE);

        // Counts above 99 read "99+": 5 gives "5", 99 gives "99", 150 gives "99+".
        this.textWaitPay.setText(extraInfo.getWaitPayCount() > 99 ? "99+" : String.valueOf(
                extraInfo.getWaitPayCount()));
        this.textWaitSend.setText(extraInfo.getWaitSendCount() > 99 ? "99+" : String.valueOf(
                extraInfo.getWaitSendCount()));
        this.textWaitReceive.setText(extraInfo.getWaitReceiveCount() > 99 ? "99+" : String.valueOf(
                extraInfo.getWaitReceiveCount()));
        this.textWaitComment.setText(extraInfo.getWaitCommentCount() > 99 ? "99+" : String.valueOf(
                extraInfo.getWaitCommentCount()));

    }

    @Override
    public void initData(Bundle bundle) {
        this.gson = new Gson();

        this.prepared = true;

        // Resets the badge counters and broadcasts zero order counts at start, so listeners begin
        // from zero before any load.
        AppUtils.applyCount = 0;
        AppUtils.inviteCount = 0;
        RefreshBroadcaster.refreshBadge();

        this.publishedExtra = new ExtraInfo();
        this.publishedExtra.setWaitPayCount(0);
        this.publishedExtra.setWaitSendCount(0);
        this.publishedExtra.setWaitReceiveCount(0);
        this.publishedExtra.setWaitCommentCount(0);
        RefreshBroadcaster.refreshExtra(this.publishedExtra);

    }

    @Override
    public void initView(LayoutInflater inflater) {
        //更新用户
        this.loadUserInfo();
    }

    @Override
    public void bindViews(View content) {
        this.imageIcon = (ImageView) content.findViewById(R.id.image_icon);
        this.textName = (TextView) content.findViewById(R.id.text_name);
        this.textLevel = (TextView) content.findViewById(R.id.text_level);

        this.textWaitPay = (TextView) content.findViewById(R.id.text_wait_pay);
        this.textWaitSend = (TextView) content.findViewById(R.id.text_wait_send);
        this.textWaitReceive = (TextView) content.findViewById(R.id.text_wait_receive);
        this.textWaitComment = (TextView) content.findViewById(R.id.text_wait_comment);

        this.linearOrder = (LinearLayout) content.findViewById(R.id.linear_order);
        this.linearWaitPay = (LinearLayout) content.findViewById(R.id.linear_wait_pay);
        this.linearWaitSend = (LinearLayout) content.findViewById(R.id.linear_wait_send);
        this.linearWaitReceive = (LinearLayout) content.findViewById(R.id.linear_wait_receive);
        this.linearWaitComment = (LinearLayout) content.findViewById(R.id.linear_wait_comment);

        this.relativeScan = (RelativeLayout) content.findViewById(R.id.relative_scan);
        this.relativeCollect = (RelativeLayout) content.findViewById(R.id.relative_collect);
        this.relativeSetup = (RelativeLayout) content.findViewById(R.id.relative_setup);
        this.relativeVip = (RelativeLayout) content.findViewById(R.id.relative_vip);

    }

    @Override
    public void initListener() {

        this.linearOrder.setOnClickListener(this);
        this.linearWaitPay.setOnClickListener(this);
        this.linearWaitSend.setOnClickListener(this);
        this.linearWaitReceive.setOnClickListener(this);
        this.linearWaitComment.setOnClickListener(this);

        this.relativeScan.setOnClickListener(this);
        this.relativeCollect.setOnClickListener(this);
        this.relativeSetup.setOnClickListener(this);
        this.relativeVip.setOnClickListener(this);

    }

    /**
     * Only load 0 is handled. When logged out, it publishes zero counts and returns without a
     * request.
     */
    @Override
    public void loadNetwork(final int loadType) {
        if (0 == loadType) {
            //更新订单数量
            if (AppUtils.currentUser == null) {   // 当前已注销
                // 清空订单数量
                AppUtils.applyCount = 0;
                AppUtils.inviteCount = 0;
                RefreshBroadcaster.refreshBadge();
                this.publishedExtra = new ExtraInfo();
                this.publishedExtra.setWaitPayCount(0);
                this.publishedExtra.setWaitSendCount(0);
                this.publishedExtra.setWaitReceiveCount(0);
                this.publishedExtra.setWaitCommentCount(0);
                RefreshBroadcaster.refreshExtra(this.publishedExtra);
                return;
            }
            // Fetches counts only when a user is logged in.
            UserApi.getOrderNum(new DataLoadListener() {
                @Override
                public void OnLoadDataListener(BaseInfo baseInfo) {
                    // A non-200 result is ignored, leaving earlier counts and badges as they were.
                    if (200 == baseInfo.getCode()) {
                        // If the user logged out while the request was in flight, load(0) runs
                        // again and takes the logged-out branch, publishing zeros instead of
                        // writing to a null user.
                        if (AppUtils.currentUser == null) {
                            load(0);
                            return;
                        }
                        //更新列表订单数量
                        publishedExtra = gson.fromJson(baseInfo.getData(), ExtraInfo.class);

                        // Server values overwrite the cached user's level and balance, which are
                        // then saved and broadcast.
                        AppUtils.currentUser.setUserLevel(publishedExtra.getUserLevel());

                        AppUtils.currentUser.setLeftMoney(publishedExtra.getLeftMoney());
                        // 更新数据库
                        UserDao.updateUser(AppUtils.currentUser);
                        RefreshBroadcaster.refreshUser();

                        // Invite and apply badge counts also come from this response and are
                        // broadcast through refreshBadge.
                        AppUtils.applyCount = publishedExtra.getApplyNumber();
                        AppUtils.inviteCount = publishedExtra.getInviteNumber();
                        RefreshBroadcaster.refreshBadge();

                        RefreshBroadcaster.refreshExtra(publishedExtra);
                    }
                }
            });
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_scan:// 扫一扫
                DetailJumper.openScan();
                break;
            case R.id.relative_collect:// 我的收藏
                DetailJumper.openCollect();
                break;

            case R.id.linear_order:// 我的订单
                // Each order row opens the same list screen filtered by an OrderInfo type
                // constant.
                DetailJumper.openOrderList(OrderInfo.TYPE_ALL);
                break;
            case R.id.linear_wait_pay:// 未支付
                DetailJumper.openOrderList(OrderInfo.TYPE_WAIT_PAY);
                break;
            case R.id.linear_wait_send:// 未发货
                DetailJumper.openOrderList(OrderInfo.TYPE_WAIT_SEND);
                break;
            case R.id.linear_wait_receive:// 未收货
                DetailJumper.openOrderList(OrderInfo.TYPE_WAIT_RECEIVE);
                break;
            case R.id.linear_wait_comment:// 未评价
                DetailJumper.openOrderList(OrderInfo.TYPE_WAIT_COMMENT);
                break;
            case R.id.relative_setup:
                // Opens the settings screen.
                DetailJumper.openSettings();
                break;
            case R.id.relative_vip:// 我是会员
                // An empty or null invite code, or no user, leads to openVipAdd, otherwise openVipCenter.
                if(TextUtils.isEmpty(AppUtils.currentUser == null ? "" : AppUtils.currentUser.getInviteCode()))
                {
                    DetailJumper.openVipAdd();
                }else{
                DetailJumper.openVipCenter();
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to the screen reloads counts only if it is set up and currently visible.
        if (this.prepared && this.visible) {
            this.load(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after initData triggers load(0); if this runs before initData, prepared
        // is still false and nothing loads.
        this.visible = isVisibleToUser;

        if (this.prepared && this.visible) {
            this.load(0);
        }
    }
}
