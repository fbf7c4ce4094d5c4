/*
 * Hosts one detail screen chosen by an integer jump type, under a shared title bar whose text and
 * buttons are set per screen. BaseActivity.onCreate drives the order: initState reads the jump
 * type and argument bundle from the launching intent or saved state, findViews binds the title
 * widgets, initContent resets the title bar and calls showFragment, and bindListeners wires clicks
 * into onClick. showFragment maps the jump type to a fragment, hands it the bundle and places it
 * in frame_main. Refresh broadcasts reach handleRefresh, which may close the screen, and
 * onSaveInstanceState stores the two values that initState reads back.
 */
package org.garrorio.app.control.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.fragment.account.ChangePasswordFragment;
import org.garrorio.app.control.fragment.account.FindPasswordFragment;
import org.garrorio.app.control.fragment.account.LoginFragment;
import org.garrorio.app.control.fragment.account.RegisterFragment;
import org.garrorio.app.control.address.AddressAddFragment;
import org.garrorio.app.control.address.AddressEditFragment;
import org.garrorio.app.control.address.AddressListFragment;
import org.garrorio.app.control.address.BindVipCardFragment;
import org.garrorio.app.control.address.BindVipCardSuccessFragment;
import org.garrorio.app.control.address.CityFragment;
import org.garrorio.app.control.address.DistrictFragment;
import org.garrorio.app.control.address.MineFragment;
import org.garrorio.app.control.address.ProductCollectFragment;
import org.garrorio.app.control.address.ProfileModifyFragment;
import org.garrorio.app.control.address.ProvinceFragment;
import org.garrorio.app.control.address.VipAddFragment;
import org.garrorio.app.control.address.VipListFragment;
import org.garrorio.app.control.address.VipRefundDetailFragment;
import org.garrorio.app.control.address.VipRefundFragment;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.control.mall.MallSearchFragment;
import org.garrorio.app.control.mall.MallSearchResultFragment;
import org.garrorio.app.control.mall.MallTypeFragment;
import org.garrorio.app.control.mall.MallTypeProductFragment;
import org.garrorio.app.control.mall.ProductListFragment;
import org.garrorio.app.control.order.CommentSubmitFragment;
import org.garrorio.app.control.order.LogisticsFragment;
import org.garrorio.app.control.order.OrderConfirmFragment;
import org.garrorio.app.control.order.OrderDetailFragment;
import org.garrorio.app.control.order.OrderListFragment;
import org.garrorio.app.control.order.OrderReviewFragment;
import org.garrorio.app.control.order.WebFragment;
import org.garrorio.app.control.fragment.photo.FolderFragment;
import org.garrorio.app.control.fragment.photo.PhotoFragment;
import org.garrorio.app.control.fragment.photo.PhotoPreviewFragment;
import org.garrorio.app.control.product.CommentImageFragment;
import org.garrorio.app.control.product.ProductDetailFragment;
import org.garrorio.app.control.product.ProductCommentFragment;
import org.garrorio.app.control.refund.PaybackDetailFragment;
import org.garrorio.app.control.refund.PaybackListFragment;
import org.garrorio.app.control.refund.PaybackSubmitFragment;
import org.garrorio.app.control.scan.ScanFragment;
import org.garrorio.app.control.fragment.setting.AboutFragment;
import org.garrorio.app.control.fragment.setting.ContactFragment;
import org.garrorio.app.control.fragment.setting.FeedbackFragment;
import org.garrorio.app.control.fragment.setting.SettingsFragment;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.more.MorePage;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.view.material.animation.enter.TopEnterAnimation;
import org.garrorio.app.view.material.animation.exit.TopExitAnimation;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every view registered in
 * bindListeners.
 */
public class ActivityDetail extends BaseActivity implements View.OnClickListener {

    // *********************
    // Widget
    // *********************
    private FrameLayout frameMain;
    /**
     * Title bar container; showFragment makes it visible for every screen except jump type 101,
     * and some cases recolour its background.
     */
    private RelativeLayout relativeTitle;
    private RelativeLayout relativeBack;
    private RelativeLayout relativeCancel;
    private RelativeLayout relativeMore;
    private RelativeLayout relativeAdd;
    private RelativeLayout relativeShare;
    private RelativeLayout relativeChoose;
    private RelativeLayout relativeConfirm;
    /**
     * Extra text button, shown only for jump types 411 and 412, each with its own label in
     * textExtra.
     */
    private RelativeLayout relativeExtra;
    /**
     * Search box inside the title bar, shown only for jump types 6001 and 6002.
     */
    private LinearLayout linearSearch;
    private TextView textTitle;
    private TextView textConfirm;
    private TextView textExtra;
    private ImageView imageBack;

    // *********************
    // Data
    // *********************
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Screen selector taken from the jump_type intent extra or saved state; -1 (the intent
     * default) and 0 (the saved-state default) match no case in showFragment.
     */
    private int jumpType;
    /**
     * Arguments handed unchanged to the chosen fragment; null when the intent carries no
     * jump_bundle extra.
     */
    private Bundle jumpBundle;

    // *********************
    // Stuff
    // *********************
    private boolean needLogin;

    // *********************
    // More menu
    // *********************
    private MorePage bottomSheet;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    /**
     * Position 0 selects home tab 0 and any other value selects tab 4, so position 2 also ends on
     * tab 4; both branches then call RefreshBroadcaster.closeDetailScreens.
     */
    public void openMainTab(int menuPosition) {
        if (menuPosition == 0) {
            RefreshBroadcaster.refreshHomeTab(0);
            RefreshBroadcaster.closeDetailScreens();
        } else {
            RefreshBroadcaster.refreshHomeTab(4);
            RefreshBroadcaster.closeDetailScreens();
        }
    }

    // 刷新
    @Override
    public void handleRefresh(int refreshType, Bundle data) {
        // Called by BaseActivity's receiver for each refresh broadcast; every finishing branch
        // uses finishSelf(false), so the screen closes without a window animation.
        switch (refreshType) {
            case 201:
                // Type 201 closes this screen only when AppUtils.currentUser is null.
                if (AppUtils.currentUser == null) {
                    finishSelf(false);
                }
                break;
            case 303:
                // Type 303 closes this screen whatever its jump type.
                finishSelf(false);
                break;
            case 305:
                if (needLogin) {
                    finishSelf(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        // A null savedInstanceState means a fresh launch, so the values come from the intent;
        // otherwise they come from the keys onSaveInstanceState wrote, which keeps a recreated
        // screen on the same fragment with the same arguments.
        if (savedInstanceState == null) {
            // -1 is returned when the extra is absent; showFragment then returns early and no
            // fragment is shown.
            jumpType = getIntent().getIntExtra("jump_type", -1);
            jumpBundle = getIntent().getBundleExtra("jump_bundle");
        } else {
            jumpType = savedInstanceState.getInt("jump_type");
            jumpBundle = savedInstanceState.getBundle("jump_bundle");
        }
    }

    @Override
    public void initContent(LayoutInflater inflater) {
        // Start from a title bar with only the back button visible; showFragment then turns on
        // whatever its case needs.
        relativeBack.setVisibility(View.VISIBLE);
        relativeCancel.setVisibility(View.GONE);
        relativeConfirm.setVisibility(View.GONE);
        relativeShare.setVisibility(View.GONE);
        relativeChoose.setVisibility(View.GONE);
        relativeAdd.setVisibility(View.GONE);
        relativeMore.setVisibility(View.GONE);
        relativeExtra.setVisibility(View.GONE);
        linearSearch.setVisibility(View.GONE);
        // The content frame sits 48dp from its top by default; cases 101 and 401 in showFragment
        // set this same params object's margin back to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameMain.getLayoutParams();
        params.topMargin = ColorUtil.dpToPx(48.0F);
        // The menu sheet has to exist before any click on the more or add button, since onClick
        // uses it directly.
        bottomSheet = new MorePage(this, inflater);
        bottomSheet.setCanceledOnTouchOutside(true);
        // Uses the fields filled by initState, which BaseActivity runs before initContent.
        showFragment(jumpType, jumpBundle);
    }

    /**
     * Each case sets the title text and any extra title-bar widgets, then assigns currentFragment;
     * the shared tail after the switch passes the bundle and swaps the fragment into frame_main.
     * Cases that never set textTitle (407, 408, 602, 701) keep whatever text the title already
     * holds.
     */
    private void showFragment(int jumpType, final Bundle jumpBundle) {
        // Made visible here so that only case 101 ends with the title bar hidden.
        relativeTitle.setVisibility(View.VISIBLE);
        switch (jumpType) {
            case 101:
                // Case 101 gives the fragment the full height: top margin 0 and no title bar.
                RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) frameMain.getLayoutParams();
                loginParams.topMargin = ColorUtil.dpToPx(0.0F);
                relativeTitle.setVisibility(View.GONE);
                textTitle.setText("用户登录");
                currentFragment = new LoginFragment();
                break;
            case 102:
                textTitle.setText("找回密码");
                currentFragment = new FindPasswordFragment();
                break;
            case 103:
                textTitle.setText("修改密码");
                currentFragment = new ChangePasswordFragment();
                break;
            case 104:
                textTitle.setText("用户注册");
                currentFragment = new RegisterFragment();
                break;
            case 201:
                textTitle.setText("设置");
                currentFragment = new SettingsFragment();
                break;
            case 202:
                textTitle.setText("意见反馈");
                currentFragment = new FeedbackFragment();
                break;
            case 203:
                textTitle.setText("关于我们");
                currentFragment = new AboutFragment();
                break;
            case 204:
                textTitle.setText("联系我们");
                currentFragment = new ContactFragment();
                break;
            case 401:
                // Case 401 also uses a top margin of 0 but keeps the title bar, made transparent
                // with empty text, so the fragment content lies beneath it.
                RelativeLayout.LayoutParams mineParams = (RelativeLayout.LayoutParams) frameMain.getLayoutParams();
                mineParams.topMargin = ColorUtil.dpToPx(0.0F);
                relativeTitle.setBackgroundColor(ColorUtil.getColor(android.R.color.transparent));
                textTitle.setText("");
                currentFragment = new MineFragment();
                break;
            case 402:
                textTitle.setText("我的资料");
                currentFragment = new ProfileModifyFragment();
                break;
            case 403:
                textTitle.setText("收货地址");
                currentFragment = new AddressListFragment();
                break;
            case 404:
                textTitle.setText("新增收货地址");
                currentFragment = new AddressAddFragment();
                break;
            case 405:
                textTitle.setText("修改收货地址");
                currentFragment = new AddressEditFragment();
                break;
            case 406:
                textTitle.setText("请选择省份");
                currentFragment = new ProvinceFragment();
                break;
            case 407:
                currentFragment = new CityFragment();
                break;
            case 408:
                currentFragment = new DistrictFragment();
                break;
            case 410:
                textTitle.setText("我的收藏");
                currentFragment = new ProductCollectFragment();
                break;
            case 411:
                // Cases 411 and 412 both show the extra button, with different labels.
                relativeExtra.setVisibility(View.VISIBLE);
                textExtra.setText("添加卡片");
                textTitle.setText("VIP卡");
                currentFragment = new VipListFragment();
                break;
            case 412:
                relativeExtra.setVisibility(View.VISIBLE);
                textExtra.setText("退款记录");
                textTitle.setText("VIP卡");
                currentFragment = new VipRefundFragment();
                break;
            case 413:
                textTitle.setText("退款记录");
                currentFragment = new VipRefundDetailFragment();
                break;
            case 414:
                textTitle.setText("VIP卡");
                currentFragment = new VipAddFragment();
                break;
            case 415:
                textTitle.setText("绑定VIP卡");
                currentFragment = new BindVipCardFragment();
                break;
            case 416:
                textTitle.setText("绑定VIP卡");
                currentFragment = new BindVipCardSuccessFragment();
                break;
            case 501:
                relativeMore.setVisibility(View.VISIBLE);
                textTitle.setText("商品详情");
                currentFragment = new ProductDetailFragment();
                break;
            case 502:
                textTitle.setText("评论");
                currentFragment = new ProductCommentFragment();
                break;
            case 503:
                textTitle.setText("查看图片");
                currentFragment = new CommentImageFragment();
                break;
            case 601:
                textTitle.setText("确认订单");
                currentFragment = new OrderConfirmFragment();
                break;
            case 602:
                // Case 602 labels and shows the confirm button but leaves the title text
                // untouched.
                textConfirm.setText("退款管理");
                relativeConfirm.setVisibility(View.VISIBLE);
                currentFragment = new OrderListFragment();
                break;
            case 603:
                textTitle.setText("订单详情");
                currentFragment = new OrderDetailFragment();
                break;
            case 604:
                textTitle.setText("快钱支付");
                currentFragment = new WebFragment();
                break;
            case 605:
                textTitle.setText("待评价商品");
                currentFragment = new OrderReviewFragment();
                break;
            case 606:
                textTitle.setText("评价");
                currentFragment = new CommentSubmitFragment();
                break;
            case 607:
                textTitle.setText("订单物流");
                currentFragment = new LogisticsFragment();
                break;
            case 701:
                currentFragment = new PhotoFragment();
                break;
            case 702:
                textTitle.setText("请选择文件夹");
                currentFragment = new FolderFragment();
                break;
            case 703:
                textTitle.setText("查看图片");
                currentFragment = new PhotoPreviewFragment();
                break;
            case 801:
                textTitle.setText("购物车");
                currentFragment = new CartFragment();
                break;
            case 901:
                textTitle.setText("申请退款");
                currentFragment = new PaybackSubmitFragment();
                break;
            case 902:
                relativeChoose.setVisibility(View.VISIBLE);
                textTitle.setText("退款管理");
                currentFragment = new PaybackListFragment();
                break;
            case 903:
                textTitle.setText("退款详情");
                currentFragment = new PaybackDetailFragment();
                break;
            case 904:
                textTitle.setText("退款订单详情");
                // Fully qualified because the OrderDetailFragment from the order package is
                // already imported for case 603.
                currentFragment = new org.garrorio.app.control.refund.OrderDetailFragment();
                break;
            case 6000:
                textTitle.setText("二维码扫描");
                currentFragment = new ScanFragment();
                break;
            case 6001:
                // Case 6001 turns the title bar white, swaps the back icon and shows the search
                // box; it alone also shows the confirm button, while 6002 does the rest the same
                // way.
                relativeTitle.setBackgroundColor(ColorUtil.getColor(R.color.white));
                imageBack.setImageResource(R.drawable.activity_back);
                linearSearch.setVisibility(View.VISIBLE);
                relativeConfirm.setVisibility(View.VISIBLE);
                textTitle.setText("");
                currentFragment = new MallSearchFragment();
                break;
            case 6002:
                relativeTitle.setBackgroundColor(ColorUtil.getColor(R.color.white));
                imageBack.setImageResource(R.drawable.activity_back);
                linearSearch.setVisibility(View.VISIBLE);
                textTitle.setText("");
                currentFragment = new MallSearchResultFragment();
                break;
            case 6003:
                // Cases 6003 to 6005 blank the title and show the more button, whose click opens
                // the menu sheet with menu type 1.
                relativeMore.setVisibility(View.VISIBLE);
                textTitle.setText("");
                currentFragment = new ProductListFragment();
                break;
            case 6004:
                relativeMore.setVisibility(View.VISIBLE);
                textTitle.setText("");
                currentFragment = new MallTypeProductFragment();
                break;
            case 6005:
                relativeMore.setVisibility(View.VISIBLE);
                textTitle.setText("");
                currentFragment = new MallTypeFragment();
                break;
            default:
                // Unknown jump type: return before any transaction, so frame_main stays empty and
                // currentFragment keeps its previous value.
                return;
        }
        // Arguments are set before the fragment is added by the transaction below; a null
        // jumpBundle leaves the fragment without arguments.
        currentFragment.setArguments(jumpBundle);
        fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, accepting that such a transaction may be lost.
        fragmentManager.beginTransaction().replace(R.id.frame_main, currentFragment).commitAllowingStateLoss();
    }

    /**
     * Runs only when getLayoutId is non-zero, and before initContent, which relies on every field
     * here being set.
     */
    @Override
    public void findViews() {
        frameMain = (FrameLayout) findViewById(R.id.frame_main);
        relativeTitle = (RelativeLayout) findViewById(R.id.relative_title);
        relativeBack = (RelativeLayout) findViewById(R.id.relative_back);
        relativeCancel = (RelativeLayout) findViewById(R.id.relative_cancel);
        relativeMore = (RelativeLayout) findViewById(R.id.relative_more);
        relativeAdd = (RelativeLayout) findViewById(R.id.relative_add);
        relativeShare = (RelativeLayout) findViewById(R.id.relative_share);
        relativeChoose = (RelativeLayout) findViewById(R.id.relative_choose);
        relativeConfirm = (RelativeLayout) findViewById(R.id.relative_confirm);
        relativeExtra = (RelativeLayout) findViewById(R.id.relative_extra);
        linearSearch = (LinearLayout) findViewById(R.id.linear_search);
        textTitle = (TextView) findViewById(R.id.text_title);
        textConfirm = (TextView) findViewById(R.id.text_confirm);
        textExtra = (TextView) findViewById(R.id.text_extra);
        imageBack = (ImageView) findViewById(R.id.image_back);
    }

    /**
     * Only these five views send clicks to onClick; the choose, confirm, extra and share
     * containers get no listener here. The frame listener makes a tap on the content area hide the
     * keyboard.
     */
    @Override
    public void bindListeners() {
        frameMain.setOnClickListener(this);
        relativeBack.setOnClickListener(this);
        relativeCancel.setOnClickListener(this);
        relativeAdd.setOnClickListener(this);
        relativeMore.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBack runs after the system back handling here, whereas the title back
        // button calls it before finishing.
        super.onBackPressed();
        currentFragment.onBack();
    }

    @Override
    public void onClick(View v) {
        // Every branch first hides the soft input through relativeBack; the frame case does
        // nothing more.
        switch (v.getId()) {
            case R.id.frame_main:
                AppUtils.hideSoftInput(relativeBack);
                break;
            case R.id.relative_back:
                AppUtils.hideSoftInput(relativeBack);
                // Title back: call refreshLogin, let the fragment run onBack, then finish with the
                // window animation.
                RefreshBroadcaster.refreshLogin();
                currentFragment.onBack();
                finishSelf(true);
                break;
            case R.id.relative_cancel:
                AppUtils.hideSoftInput(relativeBack);
                // Cancel differs from back only in skipping the fragment's onBack.
                RefreshBroadcaster.refreshLogin();
                finishSelf(true);
                break;
            case R.id.relative_more:
                AppUtils.hideSoftInput(relativeBack);
                // Both buttons share one MorePage; setMenuType picks its contents (1 for more, 0
                // for add) and the sheet is anchored to the button that was pressed.
                bottomSheet.setMenuType(1);
                bottomSheet.gravity(Gravity.BOTTOM)
                        .anchorView(relativeMore)
                        .dimEnabled(true)
                        .backgroundColor(ColorUtil.getColor(R.color.background_more))
                        .showAnim(new TopEnterAnimation())
                        .dismissAnim(new TopExitAnimation())
                        .show();
                break;
            case R.id.relative_add:
                AppUtils.hideSoftInput(relativeBack);
                bottomSheet.setMenuType(0);
                bottomSheet.gravity(Gravity.BOTTOM)
                        .anchorView(relativeAdd)
                        .dimEnabled(true)
                        .backgroundColor(ColorUtil.getColor(R.color.background_more))
                        .showAnim(new TopEnterAnimation())
                        .dismissAnim(new TopExitAnimation())
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is released here, though BaseActivity.onDestroy still calls it.
     */
    @Override
    public void releaseResources() {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys initState reads, so a recreated activity rebuilds the same screen
        // with the same arguments.
        outState.putInt("jump_type", jumpType);
        outState.putBundle("jump_bundle", jumpBundle);
        super.onSaveInstanceState(outState);
    }

}
