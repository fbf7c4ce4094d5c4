/*
 * Tests the refund detail screen and the order screen reached from it. Each test starts from
 * refundList, which logs in, files a refund with two photos against a new paid order and opens the
 * refund list. The first test checks the amount, reason, description and photo cells, and the
 * viewer intent that tapping a photo starts. It then changes the refund's status on the server and
 * checks that a pull reloads the status and history. The second test reads the order number from
 * the server and opens the refund's order from the detail screen.
 */
package org.garrorio.app.control.refund;

import static org.garrorio.app.AppRunner.click;
import static org.garrorio.app.AppRunner.drag;
import static org.garrorio.app.AppRunner.findText;
import static org.garrorio.app.AppRunner.pump;
import static org.garrorio.app.AppRunner.pumpUntil;
import static org.garrorio.app.AppRunner.texts;
import static org.garrorio.app.control.refund.RefundSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tordanor.shop.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ShopServer;

/**
 * The refund detail (903) and the refund's order (904), reached from the refund list.
 */
@RunWith(RobolectricTestRunner.class)
public class PaybackDetailFragmentTest {

    /** The refund list, a refund with two photos on a new paid order in it. */
    private static Activity refundList(String[] refundId) throws Exception {
        Activity orders = orderList(loggedIn());
        // The refund id goes out through the one-element array because the method's return value
        // is the list screen.
        refundId[0] = refund(paidOrder(), "3", photos(2));
        return open(orders, "退款管理", "退款编号:");
    }

    @Test
    public void detailShowsWhatWasSentAndAPullReloadsItsProgress() throws Exception {
        String[] refundId = new String[1];
        // The refund row is opened by its 等待处理 status, and the step waits for the description the
        // refund was sent with.
        final Activity detail = open(refundList(refundId), "等待处理", "盒子破了");
        View screen = screen(detail);
        assertTrue(texts(screen).containsAll(Arrays.asList("¥47.9", "质量问题", "盒子破了")));
        RecyclerView photos = detail.findViewById(R.id.recycler_payback);
        // Each of the two photos sent with the refund is one cell of the grid.
        assertEquals(2, photos.getChildCount());

        click(photos.getChildAt(1));
        // The click starts the viewer without showing it; the intent is read back from the shadow
        // application.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(503, viewer.getIntExtra("jump_type", 0));
        // The "string" extra is "1", the zero-based index of the second cell, which was the one
        // tapped.
        assertEquals("1", viewer.getBundleExtra("jump_bundle").getString("string"));
        assertEquals(2, JsonParser.parseString(viewer.getBundleExtra("jump_bundle").getString("image_list")).getAsJsonArray().size());

        // The change is made on the server only, so the open screen cannot show it until it
        // reloads.
        ShopServer.get().setRefundStatus(refundId[0], 4);
        View pull = detail.findViewById(R.id.swipy_main);
        // Dragging from a quarter to three quarters of the view's height is a downward pull, which
        // starts the reload.
        drag(pull, pull.getHeight() / 4f, pull.getHeight() * 3 / 4f);
        final TextView status = detail.findViewById(R.id.text_status);
        // After the reload, status 4 must show as 拒绝退款.
        pumpUntil("the refusal", () -> "拒绝退款".equals(status.getText().toString()), 10000);
        assertEquals("拒绝退款", ((TextView) detail.findViewById(R.id.text_third)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_status).getVisibility());
        RecyclerView rows = detail.findViewById(R.id.recycler_main);
        // The history list sits in a later row of recycler_main, so it is laid out only after
        // scrolling to position 2.
        rows.scrollToPosition(2);
        pump(300);
        RecyclerView history = detail.findViewById(R.id.recycler_history);
        // Two entries are expected: the request and the refusal.
        assertEquals(2, history.getAdapter().getItemCount());
        assertNotNull(findText(history, "商家拒绝了您的退款申请"));
    }

    @Test
    public void orderOfARefundIsLoadedByItsId() throws Exception {
        String[] refundId = new String[1];
        Activity detail = open(refundList(refundId), "等待处理", "盒子破了");
        ((RecyclerView) detail.findViewById(R.id.recycler_main)).scrollToPosition(2);
        pump(300);
        // The order number is taken from the server's record of the first refund, because the test
        // never sets it itself.
        String number = JsonParser.parseString(ShopServer.get().refunds(PHONE)).getAsJsonArray().get(0)
                .getAsJsonObject().get("order_number").getAsString();
        Activity order = open(detail, "查看订单详情", number);
        List<String> shown = texts(screen(order));
        // The order screen shows its title, the refund state, the product and the price 39.90.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("退款订单详情", "退款等待处理", "黄油曲奇 400g", "39.90")));
    }
}
