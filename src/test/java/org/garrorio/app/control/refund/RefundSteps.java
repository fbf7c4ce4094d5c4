package org.garrorio.app.control.refund;

import static org.garrorio.app.AppRunner.click;
import static org.garrorio.app.AppRunner.findText;
import static org.garrorio.app.AppRunner.launch;
import static org.garrorio.app.AppRunner.openStarted;
import static org.garrorio.app.AppRunner.pump;
import static org.garrorio.app.AppRunner.pumpUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tordanor.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.SessionSteps;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * Steps the refund tests share: the seed user's login through the app's login screen, a paid order
 * made with the app's own order call and the server's markPaid, the order list opened from the mine
 * tab, and what a user does with dialogs, toasts and pulls.
 */
final class RefundSteps {

    static final String PHONE = "13800000000";

    private RefundSteps() {
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Starts the app and logs the seed user in from the mine tab. */
    static ActivityMain loggedIn() {
        final ActivityMain main = launch();
        pumpUntil("home", () -> findText(screen(main), "我的") != null, 30000);
        SessionSteps.logIn(main);
        return main;
    }

    /** An order of product 3 to the default address, made as the order confirm screen makes it, then paid. */
    static String paidOrder() {
        final String[] id = new String[1];
        OrderApi.createOrder("1", "3", "", new DataLoadListener() {
            @Override
            public void OnLoadDataListener(BaseInfo info) {
                id[0] = JsonParser.parseString(info.getData()).getAsJsonObject().get("order_id").getAsString();
            }
        });
        pumpUntil("the new order", () -> id[0] != null, 10000);
        ShopServer.get().markPaid(id[0]);
        return id[0];
    }

    /** A refund asked for on the order with the app's own call, as the refund form sends it. */
    static String refund(String orderId, String reasonId, List<ImageInfo> photos) {
        BaseInfo info = OrderApi.addReturn(orderId, 1, reasonId, 47.9f, "盒子破了", photos);
        return JsonParser.parseString(info.getData()).getAsJsonObject().get("return_id").getAsString();
    }

    /** All orders, opened from the mine tab's "我的订单", once loaded. */
    static Activity orderList(ActivityMain main) {
        click(findText(screen(main), "我的"));
        click(findText(screen(main), "我的订单"));
        final Activity list = openStarted();
        pumpUntil("the order list", () -> findText(screen(list), "订单号:") != null, 10000);
        return list;
    }

    /** Opens the screen by the text shown on the view and waits until the text is there. */
    static Activity open(Activity from, String button, final String shown) {
        click(findText(screen(from), button));
        final Activity next = openStarted();
        pumpUntil(shown, () -> findText(screen(next), shown) != null, 10000);
        return next;
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the row with the text in the dialog's list. */
    static void pick(String text) {
        View row = findText(dialog(), text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        pump(100);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Real image files on disk, as the picker hands them on: "file://" uris, checked. */
    static List<ImageInfo> photos(int count) throws IOException {
        List<ImageInfo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "refund" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageInfo photo = new ImageInfo();
            photo.setUri("file://" + file.getAbsolutePath());
            photo.setCheck(true);
            photos.add(photo);
        }
        return photos;
    }

}
