/*
 * Tests the refund request form. The first test reaches the form from a paid order in the order
 * list and fills in every field. It sends the form with two photos and checks the toast, the
 * record the server stored, and that the order's row now shows the refund waiting. The second test
 * reaches the form through the order detail screen. There it checks that the linked order screen
 * is read-only and that each missing field stops a send in turn with nothing stored. It also
 * checks the description filter and limit, the photo grid's camera cell, and that a refusal from
 * the server keeps the form open.
 */
package org.garrorio.app.control.refund;

import static org.garrorio.app.AppRunner.click;
import static org.garrorio.app.AppRunner.findText;
import static org.garrorio.app.AppRunner.openStarted;
import static org.garrorio.app.AppRunner.pump;
import static org.garrorio.app.AppRunner.pumpUntil;
import static org.garrorio.app.AppRunner.texts;
import static org.garrorio.app.control.refund.RefundSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ShopServer;

/**
 * The refund request (901): asked for on a paid order from the order list, sent with its photos,
 * and the form's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PaybackSubmitFragmentTest {

    @Test
    public void refundAskedOnAPaidOrderIsSentWithItsPhotosAndTheOrderShowsItWaiting() throws Exception {
        ActivityMain main = loggedIn();
        String orderId = paidOrder();
        final Activity orders = orderList(main);
        click(findText(screen(orders), "申请退款"));
        // A confirmation dialog comes before the form; openStarted then returns the form it
        // started.
        click(findText(dialog(), "确定"));
        final Activity form = openStarted();
        pump(300);

        click(form.findViewById(R.id.relative_receive));
        pick("已收到货品");
        click(form.findViewById(R.id.relative_reason));
        // The reasons come from the server, so the test waits until the dialog lists them before
        // picking one.
        pumpUntil("the reasons", () -> findText(dialog(), "质量问题") != null, 10000);
        pick("质量问题");
        ((EditText) form.findViewById(R.id.edit_content)).setText("盒子破了");
        // The photos reach the form the same way the picker hands them on, as a broadcast.
        RefreshBroadcaster.refreshImageList(photos(2));
        pump(300);
        click(form.findViewById(R.id.text_send));
        // Sending asks for a second confirmation in a dialog.
        click(findText(dialog(), "确定"));
        pumpUntil("the form to close", form::isFinishing, 10000);

        assertEquals("申请成功, 请耐心等待!", toast());
        // The first refund the server holds for the seed user must be the one just sent.
        JsonObject sent = JsonParser.parseString(ShopServer.get().refunds(PHONE)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(orderId, sent.get("order_id").getAsString());
        // The answer 已收到货品 is sent as receive_goods 1.
        assertEquals(1, sent.get("receive_goods").getAsInt());
        assertEquals("质量问题", sent.get("reason").getAsString());
        assertEquals("盒子破了", sent.get("comment").getAsString());
        // The total is a double, so it is compared with a tolerance of 0.001.
        assertEquals(47.9, sent.get("total").getAsDouble(), 0.001);
        assertEquals(2, sent.get("imageList").getAsJsonArray().size());
        // The pump gives the order list time to refresh after the form closes.
        pump(300);
        List<String> row = texts(((RecyclerView) orders.findViewById(R.id.recycler_main)).getChildAt(0));
        // The row must show the waiting state and must no longer offer a new request.
        assertTrue(row.toString(), row.contains("退款等待处理") && !row.contains("申请退款"));
    }

    @Test
    public void formSendsNothingUntilReceivedReasonAndDescriptionAreGivenAndKeepsToItsLimits() throws Exception {
        ActivityMain main = loggedIn();
        String orderId = paidOrder();
        Activity detail = open(orderList(main), "正在处理", "订单详情");
        click(detail.findViewById(R.id.text_payback));
        click(findText(dialog(), "确定"));
        final Activity form = openStarted();
        pump(300);
        TextView send = form.findViewById(R.id.text_send);

        // the order as passed, read-only: nothing to reload
        Activity order = open(form, "查看订单详情", "退款订单详情");
        // The order screen shows the form's order code, which proves the form passed on its own
        // order.
        assertNotNull(findText(screen(order), ((TextView) form.findViewById(R.id.text_code)).getText().toString()));
        // The order is passed along rather than fetched, so the pull-to-refresh is disabled.
        assertFalse(order.findViewById(R.id.swipy_main).isEnabled());

        // Each send reports only the first field still missing, in the order received, reason,
        // description.
        click(send);
        assertEquals("请选择是否收货!", toast());
        click(form.findViewById(R.id.relative_receive));
        pick("未收到货品");
        click(send);
        assertEquals("请选择退货原因!", toast());
        click(form.findViewById(R.id.relative_reason));
        pumpUntil("the reasons", () -> findText(dialog(), "其他") != null, 10000);
        pick("其他");
        click(send);
        assertEquals("请输入退货说明!", toast());
        // None of the refused sends reached the server, so it still holds an empty refund list.
        assertEquals("[]", ShopServer.get().refunds(PHONE));

        // the description: emoji dropped, at most 140 characters, counted
        EditText content = form.findViewById(R.id.edit_content);
        // The text starts with one emoji, a surrogate pair, followed by 150 characters. The emoji
        // is dropped and the rest is cut to 140, so 字 comes first and the length is 140.
        StringBuilder typed = new StringBuilder("\uD83D\uDE00");
        for (int i = 0; i < 150; i++) {
            typed.append('字');
        }
        content.setText(typed);
        assertEquals(140, content.length());
        assertEquals('字', content.getText().charAt(0));
        // The counter shows the current length against the 140 limit.
        assertEquals("140/140", ((TextView) form.findViewById(R.id.text_limit)).getText().toString());

        // photos: a camera cell follows fewer than three; it opens the picker with those chosen
        RecyclerView grid = form.findViewById(R.id.recycler_main);
        RefreshBroadcaster.refreshImageList(photos(2));
        pump(300);
        // Two photos plus the camera cell give three items.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Clearing the started activities makes the next one read come from this click alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(grid.getChildAt(2));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(701, picker.getIntExtra("jump_type", 0));
        // The picker gets the two photos already chosen.
        assertEquals(2, JsonParser.parseString(picker.getBundleExtra("jump_bundle").getString("image_list")).getAsJsonArray().size());
        RefreshBroadcaster.refreshImageList(photos(3));
        pump(300);
        // With three photos the camera cell is gone, so the grid still has three items.
        assertEquals(3, grid.getAdapter().getItemCount());

        // a refund the server refuses keeps the form open with the server's word
        refund(orderId, "1", null);
        click(send);
        click(findText(dialog(), "确定"));
        // The toast carries the server's own message; it is polled because the answer arrives
        // asynchronously.
        pumpUntil("the answer", () -> "该订单已申请过退款".equals(toast()), 10000);
        assertFalse(form.isFinishing());
    }
}
