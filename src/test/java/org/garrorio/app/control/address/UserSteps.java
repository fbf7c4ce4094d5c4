package org.garrorio.app.control.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tordanor.shop.R;

/**
 * A user's steps shared by the address, favourite and VIP job tests: start and log in through the
 * app's own screens, type, tap, answer the confirm dialog, pull a list up, read rows and toasts.
 */
final class UserSteps {

    private UserSteps() {
    }

    /** Starts the app and logs the seed user in through the login screen the mine tab opens. */
    static ActivityMain startLoggedIn() {
        final ActivityMain main = AppRunner.launch();
        tap(main, "我的");
        Activity login = AppRunner.openStarted();
        type(login, R.id.edit_phone, "13800000000");
        type(login, R.id.edit_password, "123456");
        AppRunner.click(login.findViewById(R.id.text_login));
        AppRunner.pumpUntil("login", () -> AppUtils.currentUser != null && login.isFinishing(), 10000);
        return main;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen to show the text and taps it. */
    static void tap(final Activity activity, final String text) {
        AppRunner.pumpUntil(text, () -> AppRunner.findText(screen(activity), text) != null, 10000);
        AppRunner.click(AppRunner.findText(screen(activity), text));
    }

    /** Waits until the screen shows the text. */
    static void see(final Activity activity, final String text) {
        AppRunner.pumpUntil(text, () -> AppRunner.findText(screen(activity), text) != null, 10000);
    }

    /** Taps the button of the dialog shown last. */
    static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = AppRunner.findText(dialog.getWindow().getDecorView(), button);
        assertNotNull(button, view);
        AppRunner.click(view);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static RecyclerView rows(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_main);
    }

    /** The row at the adapter position, laid out. */
    static View row(Activity activity, int position) {
        RecyclerView list = rows(activity);
        list.scrollToPosition(position);
        AppRunner.pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the list's rows' view with the id, in adapter order. */
    static List<String> column(Activity activity, int id) {
        RecyclerView list = rows(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(activity, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits for the first page's rows, pulls up for the rest, then pulls up again at the last page for nothing more. */
    static void pageToTheEnd(final Activity activity, final int firstPage, final int all) {
        AppRunner.pumpUntil("first page", () -> rows(activity).getAdapter().getItemCount() == firstPage, 10000);
        pullUp(activity);
        AppRunner.pumpUntil("next page", () -> rows(activity).getAdapter().getItemCount() == all, 10000);
        pullUp(activity);
        AppRunner.pump(1000);
        assertEquals(all, rows(activity).getAdapter().getItemCount());
    }

    /**
     * Makes the change elsewhere (an Api call, waited for until it succeeds), then drags a finger
     * down over the pull layout to reload, and expects the list emptied.
     */
    static void reloadEmptiedElsewhere(Activity activity, Consumer<DataLoadListener> elsewhere) {
        final int[] code = {0};
        elsewhere.accept(info -> code[0] = info.getCode());
        AppRunner.pumpUntil("the change elsewhere", () -> code[0] == 200, 10000);
        View layout = activity.findViewById(R.id.swipy_main);
        AppRunner.drag(layout, layout.getHeight() / 4f, layout.getHeight() * 3 / 4f);
        see(activity, "暂无数据");
        assertEquals(0, rows(activity).getAdapter().getItemCount());
    }

    /** Scrolls the list to its end and drags a finger up over the pull layout, as for the next page. */
    static void pullUp(Activity activity) {
        RecyclerView list = rows(activity);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.pump(100);
        View layout = activity.findViewById(R.id.swipy_main);
        AppRunner.drag(layout, layout.getHeight() * 3 / 4f, layout.getHeight() / 4f);
    }
}
