/*
 * Walks the account screens from ActivityMain. Each test starts from a launched home screen and
 * reaches the login screen by tapping the mine tab while logged out. It then checks what the
 * screens show together with what ShopServer, AppUtils.currentUser, UserDao and PrefsStore hold
 * afterwards. The private helpers find views by id or by shown text, tap the latest dialog's
 * buttons or list items, and read the latest toast. Results of requests are awaited with
 * AppRunner.pumpUntil before asserting. open checks each newly started screen by its title, so a
 * wrong jump fails at that point.
 */
package org.garrorio.app.control.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordanor.shop.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.userdata.UserDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * The account jobs as a user meets them, from the home screen against the shop server stand-in:
 * register, login, profile and avatar, the mine tab, settings, passwords and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A phone not yet registered, so registering with it succeeds, while the seed phone is refused
     * as already registered.
     */
    private static final String PHONE = "13900000001";

    /**
     * Set anew before each test and used by the helpers that tap tabs and entries.
     */
    private ActivityMain main;

    @Before
    public void startAtHome() {
        main = AppRunner.launch();
        // Every test begins only after the home tab's label is on screen, waiting up to 30
        // seconds.
        AppRunner.pumpUntil("the home screen", () -> AppRunner.findText(main.getWindow().getDecorView(), "首页") != null, 30000);
    }

    @Test
    public void newUserRegistersEditsProfileAndAvatarChangesPasswordLogsOutAndBackIn() throws Exception {
        // the mine tab asks a logged-out user to log in; the login screen links to register
        Activity login = tapMineTab();
        click(login, R.id.text_register);
        Activity register = open("用户注册");
        type(register, R.id.edit_name, "新用户");
        type(register, R.id.edit_phone, PHONE);
        click(register, R.id.text_send);
        // The SMS code is read back from the server, as a user would read it from the message.
        AppRunner.pumpUntil("the SMS code", () -> ShopServer.get().smsCode(PHONE) != null, 5000);
        type(register, R.id.edit_code, ShopServer.get().smsCode(PHONE));
        type(register, R.id.edit_password, "abc123");
        type(register, R.id.edit_confirm, "abc123");
        click(register, R.id.text_confirm);
        AppRunner.pumpUntil("the registered user logged in", () -> AppUtils.currentUser != null, 5000);
        // A short extra pump lets both screens finish after the user is set.
        AppRunner.pump(300);
        // the register reply logged the user in: both screens close
        assertTrue(register.isFinishing() && login.isFinishing());
        // The user is also persisted through UserDao, not only held in AppUtils.
        assertEquals(PHONE, UserDao.getCurrentUser().getUserPhone());

        // settings -> profile: the fields come from the user
        tapTab("我的");
        // mine() is used because text_name also occurs in other tabs.
        assertEquals("新用户", ((TextView) mine(R.id.text_name)).getText().toString());
        click(main, R.id.relative_setup);
        Activity settings = open("设置");
        click(settings, R.id.relative_profile);
        Activity profile = open("我的资料");
        assertEquals(PHONE, ((TextView) profile.findViewById(R.id.text_phone)).getText().toString());
        // A new user has no birthday, so the placeholder shows.
        assertEquals("请选择", ((TextView) profile.findViewById(R.id.text_birthday)).getText().toString());
        click(profile, R.id.relative_sex);
        // The server stores this choice as sex 2, as asserted after saving.
        pickListItem("女");
        click(profile, R.id.relative_birthday);
        dialogButton("确定");
        String birthday = ((TextView) profile.findViewById(R.id.text_birthday)).getText().toString();
        // Accepting the date dialog's preselected date must give a yyyy-MM-dd text.
        assertTrue(birthday, birthday.matches("\\d{4}-\\d\\d-\\d\\d"));
        type(profile, R.id.edit_real, "张三");
        type(profile, R.id.edit_email, "zhang@example.com");

        // avatar: the picker's camera writes a real image, the picker hands it to the screen (203)
        click(profile, R.id.relative_icon);
        pickListItem("拍照");
        // Choosing the camera starts a capture for a result with an output URI. The test takes the
        // camera's place by writing a 40x40 PNG to that path.
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2266CC);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent is returned, so the upload can only use the file written at the output
        // path.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppRunner.pumpUntil("the avatar uploaded", () -> "头像上传成功".equals(toast()), 5000);
        // The server's picture URL must equal the one held by both the current user and the stored
        // user.
        String picture = server(PHONE).get("picture").getAsString();
        assertEquals(picture, AppUtils.currentUser.getPhotoUrl());
        assertEquals(picture, UserDao.getCurrentUser().getPhotoUrl());

        // Saving is in the title bar frame, searched by text within it.
        click(profile, R.id.frame_main, "保存");
        dialogButton("确定");
        AppRunner.pumpUntil("the profile saved", profile::isFinishing, 5000);
        JsonObject saved = server(PHONE);
        assertEquals("张三", saved.get("fullname").getAsString());
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals(birthday, saved.get("birthday").getAsString());
        assertEquals("张三", UserDao.getCurrentUser().getRealName());

        // change password from settings
        click(settings, R.id.relative_password);
        Activity password = open("修改密码");
        type(password, R.id.edit_old, "abc123");
        type(password, R.id.edit_password, "xyz789");
        type(password, R.id.edit_confirm, "xyz789");
        click(password, R.id.frame_main, "确定");
        AppRunner.pumpUntil("the password changed", password::isFinishing, 5000);

        // logout clears what login stored and closes the user's screens
        click(settings, R.id.text_logout);
        dialogButton("确定");
        // Logout closes the settings screen as well.
        AppRunner.pumpUntil("logged out", settings::isFinishing, 5000);
        assertNull(AppUtils.currentUser);
        assertNull(UserDao.getCurrentUser());
        // The cookie stored at login is removed.
        assertNull(PrefsStore.getInstance().getString("cookie"));

        // back in with the new password; the old one is refused with the server's message
        login = tapMineTab();
        type(login, R.id.edit_phone, PHONE);
        // The old password is tried first and must be refused with the server's message.
        type(login, R.id.edit_password, "abc123");
        click(login, R.id.text_login);
        AppRunner.pumpUntil("the refusal", () -> "密码错误".equals(toast()), 5000);
        type(login, R.id.edit_password, "xyz789");
        click(login, R.id.text_login);
        AppRunner.pumpUntil("logged in", login::isFinishing, 5000);
        assertEquals("新用户", AppUtils.currentUser.getUserName());
        // A fresh login stores a cookie again.
        assertNotNull(PrefsStore.getInstance().getString("cookie"));
        // no password went into an address, which logs and caches keep
        String calls = ShopServer.get().calls();
        assertFalse(calls, calls.contains("abc123") || calls.contains("xyz789"));
    }

    @Test
    public void mineTabShowsTheUsersOrderCountsAndItsEntriesOpenTheirScreens() {
        logIn("13800000000", "123456");
        tapTab("我的");
        // The order counts arrive after the tab shows; the wait ends when the to-receive badge
        // becomes visible.
        AppRunner.pumpUntil("the order counts", () -> main.findViewById(R.id.text_wait_receive).getVisibility() == View.VISIBLE, 5000);
        // seed orders: one shipped (待收货), one to review (待评价)
        assertEquals("1", ((TextView) main.findViewById(R.id.text_wait_receive)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.text_wait_comment)).getText().toString());
        // The seed user has no unpaid order, and that badge is hidden rather than showing 0.
        assertEquals(View.GONE, main.findViewById(R.id.text_wait_pay).getVisibility());

        // jumpOf reads the jump_type extra of the screen each entry starts.
        assertEquals(6000, jumpOf(R.id.relative_scan));
        assertEquals(410, jumpOf(R.id.relative_collect));
        // the seed user has a VIP card: the card list
        assertEquals(411, jumpOf(R.id.relative_vip));
        click(main, R.id.linear_wait_comment);
        Activity orders = AppRunner.openStarted();
        // The to-review entry passes the string 20 in its jump bundle.
        assertEquals("20", orders.getIntent().getBundleExtra("jump_bundle").getString("string"));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndFeedbackReachesTheServer() {
        logIn("13800000000", "123456");
        tapTab("我的");
        click(main, R.id.relative_setup);
        Activity settings = open("设置");
        click(settings, R.id.relative_about);
        assertEquals("当前版本: 1.0.0", ((TextView) open("关于我们").findViewById(R.id.text_content)).getText().toString());
        click(settings, R.id.relative_contact);
        // The contact text is AppUtils.supportEmail as it stands.
        assertEquals(AppUtils.supportEmail, ((TextView) open("联系我们").findViewById(R.id.text_content)).getText().toString());
        click(settings, R.id.relative_address);
        // Only the title of the address screen is checked here.
        open("收货地址");
        click(settings, R.id.relative_feedback);
        Activity feedback = open("意见反馈");
        type(feedback, R.id.edit_title, "建议");
        type(feedback, R.id.edit_content, "希望多上新品");
        click(feedback, R.id.frame_main, "提交");
        AppRunner.pumpUntil("the feedback sent", feedback::isFinishing, 5000);
        // The server's feedback store must contain the typed content.
        assertTrue(ShopServer.get().feedback(), ShopServer.get().feedback().contains("希望多上新品"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        Activity login = tapMineTab();
        click(login, R.id.text_forget);
        Activity find = open("找回密码");
        type(find, R.id.edit_phone, "13800000000");
        click(find, R.id.text_send);
        AppRunner.pumpUntil("the SMS code", () -> ShopServer.get().smsCode("13800000000") != null, 5000);
        type(find, R.id.edit_code, ShopServer.get().smsCode("13800000000"));
        type(find, R.id.edit_password, "654321");
        type(find, R.id.edit_confirm, "654321");
        click(find, R.id.frame_main, "确定");
        AppRunner.pumpUntil("the password reset", find::isFinishing, 5000);
        // The login screen stayed open under the reset screen and is used directly.
        type(login, R.id.edit_phone, "13800000000");
        type(login, R.id.edit_password, "654321");
        click(login, R.id.text_login);
        AppRunner.pumpUntil("logged in", login::isFinishing, 5000);
        // The new password must not appear in the server's call log.
        assertFalse(ShopServer.get().calls().contains("654321"));
    }

    @Test
    public void loginRefusesEmptyOrBadFieldsBeforeAnyRequest() {
        Activity login = tapMineTab();
        // Checks run in the order phone present, phone well-formed, password present, and each
        // click shows only the first failing one.
        click(login, R.id.text_login);
        assertEquals("请输入手机号!", toast());
        // Seven digits fail the format check.
        type(login, R.id.edit_phone, "1380000");
        click(login, R.id.text_login);
        assertEquals("请输入正确的手机号!", toast());
        type(login, R.id.edit_phone, "13800000000");
        click(login, R.id.text_login);
        assertEquals("请输入密码!", toast());
        AppRunner.pump(500);
        // After pumping, the screen is still open and no user was set.
        assertFalse(login.isFinishing());
        assertNull(AppUtils.currentUser);
    }

    @Test
    public void smsButtonCountsDownOnlyAfterTheCodeWasSentAndThenAsksAgain() {
        click(tapMineTab(), R.id.text_register);
        Activity register = open("用户注册");
        TextView send = (TextView) register.findViewById(R.id.text_send);
        // refused (the phone is registered): the server's message, no countdown
        type(register, R.id.edit_phone, "13800000000");
        click(register, R.id.text_send);
        AppRunner.pumpUntil("the refusal", () -> "该手机号已注册".equals(toast()), 5000);
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        type(register, R.id.edit_phone, PHONE);
        click(register, R.id.text_send);
        // The countdown starts only after a successful send, shown by the button being disabled.
        AppRunner.pumpUntil("the code sent", () -> !send.isEnabled(), 5000);
        assertTrue(send.getText().toString(), send.getText().toString().endsWith("秒后重新获取"));
        // Advancing the main looper by 61 seconds must bring the button back to its first text and
        // enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
    }

    // ********************* helpers

    private void tapTab(String tab) {
        AppRunner.click(AppRunner.findText(main.getWindow().getDecorView(), tab));
        // The pump lets the tab's content and any screen it starts come up.
        AppRunner.pump(500);
    }

    /** A logged-out user taps the mine tab and gets the login screen. */
    private Activity tapMineTab() {
        tapTab("我的");
        Activity login = AppRunner.openStarted();
        AppRunner.pump(300);
        // The started screen must carry jump_type 101.
        assertEquals(101, login.getIntent().getIntExtra("jump_type", 0));
        return login;
    }

    private void logIn(String phone, String password) {
        Activity login = tapMineTab();
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, password);
        click(login, R.id.text_login);
        // Waits until the login screen closes after a successful login.
        AppRunner.pumpUntil("logged in", login::isFinishing, 5000);
    }

    /** The screen the app opened last, checked by its title. */
    private static Activity open(String title) {
        Activity activity = AppRunner.openStarted();
        // The pump lets the new screen lay out before its title is read.
        AppRunner.pump(500);
        assertEquals(title, ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        return activity;
    }

    /** A view of the mine tab (some ids recur in the other tabs). */
    private View mine(int id) {
        View view = main.findViewById(R.id.relative_setup);
        // Starts at relative_setup, which is inside the mine tab, and climbs parents until an
        // ancestor contains the id. The match is therefore the one in the mine tab's tree, not in
        // another tab.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private int jumpOf(int entry) {
        click(main, entry);
        // The next activity started through the application; 0 if it has no jump_type extra.
        return shadowOf(main.getApplication()).getNextStartedActivity().getIntExtra("jump_type", 0);
    }

    private static void click(Activity activity, int id) {
        AppRunner.click(activity.findViewById(id));
    }

    private static void click(Activity activity, int within, String text) {
        // Finds the text only within the given container, since the same text can appear elsewhere
        // on the screen.
        AppRunner.click(AppRunner.findText(activity.findViewById(within), text));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void dialogButton(String text) {
        // Taps the button with that text in the latest dialog.
        AppRunner.click(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static void pickListItem(String text) {
        // Finds the first ListView in the latest dialog and clicks each item equal to the text,
        // passing a null view.
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        AppRunner.pump(100);
    }

    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView found, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null before any toast has shown, so pumpUntil conditions written as
        // "expected".equals(toast()) stay false instead of throwing.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    private static JsonObject server(String phone) {
        // Parses the server's JSON record for the phone into an object whose fields the test
        // reads.
        return JsonParser.parseString(ShopServer.get().user(phone)).getAsJsonObject();
    }
}
