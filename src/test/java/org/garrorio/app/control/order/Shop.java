package org.garrorio.app.control.order;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.function.Consumer;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.userdata.UserDao;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/** The order tests' steps: the home screen, a login as LoginFragment does it, screens and dialogs. */
final class Shop {
    static final String PHONE = "13800000000";

    private Shop() {
    }

    /** Starts the app on its home screen. */
    static ActivityMain home() {
        final ActivityMain main = AppRunner.launch();
        AppRunner.pumpUntil("home", () -> AppRunner.findText(main.getWindow().getDecorView(), "首页") != null, 30000);
        return main;
    }

    /**
     * Logs the seed user in through the app's UserApi and UserDao, as LoginFragment does, after
     * putting the products (id, number, id, number...) into the server's cart through OrderApi.
     */
    static void login(Object... cart) {
        BaseInfo reply = call(listener -> UserApi.login(PHONE, "123456", "", listener));
        UserInfo user = new Gson().fromJson(reply.getData(), UserInfo.class);
        UserDao.saveLogin(user, PrefsStore.getInstance().getString("cookie"));
        AppUtils.currentUser = user;
        for (int i = 0; i < cart.length; i += 2) {
            final String id = (String) cart[i];
            final int num = (Integer) cart[i + 1];
            call(listener -> OrderApi.addToCart(id, num, listener));
        }
        RefreshBroadcaster.refreshLogin();
        AppRunner.pump(500);
    }

    /** Runs one of the app's Api calls and waits for its reply. */
    static BaseInfo call(Consumer<DataLoadListener> api) {
        final BaseInfo[] reply = new BaseInfo[1];
        api.accept(new DataLoadListener() {
            @Override
            public void OnLoadDataListener(BaseInfo baseInfo) {
                reply[0] = baseInfo;
            }
        });
        AppRunner.pumpUntil("the server's reply", () -> reply[0] != null, 10000);
        return reply[0];
    }

    static ShopServer server() {
        return ShopServer.get();
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits for a text on the activity's screen and returns its view. */
    static View waitText(final Activity activity, final String text) {
        AppRunner.pumpUntil("'" + text + "' on " + activity.getClass().getSimpleName(), () -> AppRunner.findText(screen(activity), text) != null, 10000);
        return AppRunner.findText(screen(activity), text);
    }

    static void tap(Activity activity, String text) {
        AppRunner.click(waitText(activity, text));
        AppRunner.pump(300);
    }

    /** Clicks a button of the dialog shown last. */
    static void dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRunner.click(AppRunner.findText(dialog.getWindow().getDecorView(), text));
        AppRunner.pump(300);
    }

    /** The text of the toast shown last. */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = (TextView) toast.getView().findViewById(com.tordanor.shop.R.id.message);
        return message.getText().toString();
    }

    /** The view of the shown fragment of that class in the activity (nested fragments included). */
    static View page(FragmentActivity activity, Class<?> type) {
        Fragment found = find(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found.getView();
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The list row (child of a RecyclerView) that shows the text, waiting for it. */
    static View row(final View root, final String text) {
        AppRunner.pumpUntil("'" + text + "'", () -> AppRunner.findText(root, text) != null, 10000);
        View view = AppRunner.findText(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the view of that id in the row showing the text. */
    static void tapIn(View root, String text, int id) {
        AppRunner.click(row(root, text).findViewById(id));
        AppRunner.pump(300);
    }

    /** Waits until the view of that id under the root shows the text. */
    static void waitShows(final View root, final int id, final String text) {
        AppRunner.pumpUntil(text, () -> text.equals(((TextView) root.findViewById(id)).getText().toString()), 10000);
    }

    /** Checks all in the cart tab, once it shows that product, and checks out. */
    static Activity checkout(ActivityMain main, String shown) {
        AppRunner.click(main.findViewById(com.tordanor.shop.R.id.text_tab_cart));
        View page = page(main, org.garrorio.app.control.fragment.cart.CartFragment.class);
        row(page, shown);
        AppRunner.click(page.findViewById(com.tordanor.shop.R.id.linear_check));
        AppRunner.click(page.findViewById(com.tordanor.shop.R.id.linear_buy));
        return next();
    }

    /** Waits for the app to open its next screen and shows it. */
    static Activity next() {
        final Activity[] opened = new Activity[1];
        AppRunner.pumpUntil("a new screen", () -> (opened[0] = AppRunner.openStarted()) != null, 10000);
        AppRunner.pump(500);
        return opened[0];
    }
}
