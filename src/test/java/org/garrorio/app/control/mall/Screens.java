package org.garrorio.app.control.mall;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps a user takes through the mall screens, shared by this package's tests.
 */
final class Screens {

    private Screens() {
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Launches the app and waits for the mall tab filled from the server. */
    static ActivityMain home() {
        ActivityMain main = AppRunner.launch();
        waitFor(main, "每日精选 限时抢购");
        return main;
    }

    /** From home, the detail of the first special product (每日坚果礼盒 750g). */
    static Activity productDetail() {
        tap(home(), "每日坚果礼盒");
        return next("SP0001");
    }

    static void waitFor(final View root, final String text) {
        AppRunner.pumpUntil(text, () -> AppRunner.findText(root, text) != null, 20000);
    }

    static void waitFor(Activity activity, String text) {
        waitFor(root(activity), text);
    }

    /** Taps the view showing the text, once it shows. */
    static void tap(Activity activity, String text) {
        tap(root(activity), text);
    }

    static void tap(View root, String text) {
        waitFor(root, text);
        AppRunner.click(AppRunner.findText(root, text));
    }

    /** Waits for the countdown to tick and gives its text. */
    static String countdown(Activity activity) {
        final TextView meter = (TextView) activity.findViewById(R.id.meter_main);
        AppRunner.pumpUntil("the countdown", () -> meter.getText().toString().contains("天"), 20000);
        return meter.getText().toString();
    }

    /** The screen the last tap opened, once it shows the text. */
    static Activity next(String text) {
        Activity activity = AppRunner.openStarted();
        assertNotNull("a screen was opened", activity);
        waitFor(activity, text);
        return activity;
    }

    static int jumpType(Activity activity) {
        return activity.getIntent().getIntExtra("jump_type", 0);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The last dialog opened, once it shows the text. */
    static Dialog dialog(final String text) {
        AppRunner.pumpUntil(text, () -> AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 20000);
        return ShadowDialog.getLatestDialog();
    }

    static void type(Activity activity, int editId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
    }

    static int rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_main);
        return list.getAdapter().getItemCount();
    }

    /** Pulls the list up from its last row, as a finger does; then waits for the reply. */
    static void pullUp(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_main);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.pump(200);
        View layout = activity.findViewById(R.id.swipy_main);
        AppRunner.drag(layout, layout.getHeight() * 3 / 4f, layout.getHeight() / 4f);
        AppRunner.pump(1500);
    }

    /** Logs the seed user in through the login screen that the tap opened. */
    static void login() {
        Activity login = next("用户登录");
        type(login, R.id.edit_phone, "13800000000");
        type(login, R.id.edit_password, "123456");
        AppRunner.click(login.findViewById(R.id.text_login));
        AppRunner.pumpUntil("login", () -> org.garrorio.app.model.common.AppUtils.currentUser != null, 20000);
        login.finish();
    }
}
