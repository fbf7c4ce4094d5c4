/*
 * Exercises the order screens reached from the mine tab: canceling unpaid orders from the list and
 * from the detail, confirming receipt, deleting from the detail, and the detail and logistics
 * content of a shipped order. Two static helpers hold the shared steps: orders opens a mine-tab
 * entry and returns the list screen it starts, and cancel drives the reason dialog and waits for
 * the success toast. Each test checks the screens and the status codes the server stores, 7 after
 * a cancel, 20 after receipt and 19 after a delete.
 */
package org.garrorio.app.control.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tordanor.shop.R;

import java.util.Arrays;
import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.address.MineFragment;
import org.garrorio.app.model.api.request.OrderApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The order list, detail, cancel, receipt, delete and logistics, from the mine tab's order entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobTest {

    /** Opens an order entry of the mine tab and returns the order list screen. */
    static Activity orders(ActivityMain main, int entry) {
        // The entry views live in the mine fragment, so its tab is selected first.
        AppRunner.click(main.findViewById(R.id.text_tab_mine));
        AppRunner.click(Shop.page(main, MineFragment.class).findViewById(entry));
        return Shop.next();
    }

    /** Cancels with a reason in the list, then in the detail screen, which tells the list. */
    private static void cancel(View button, String reason) {
        AppRunner.click(button);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_content)).setText(reason);
        // The reason goes into the latest dialog's edit_content before its 确定, and a second 确定
        // follows for the dialog after it.
        Shop.dialogButton("确定");
        Shop.dialogButton("确定");
        // Waiting for the success toast means both confirmations went through before the caller
        // checks screens or the server.
        AppRunner.pumpUntil("the cancel", () -> "该订单取消成功!".equals(Shop.toast()), 10000);
    }

    @Test
    public void cancelWithReason() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login();
        // Two unpaid orders give the wait-pay list two rows to cancel, one from the list and one
        // from the detail.
        Shop.call(listener -> OrderApi.createOrder("1", "4", "", listener));
        Shop.call(listener -> OrderApi.createOrder("1", "6", "", listener));
        Activity list = orders(main, R.id.linear_wait_pay);
        Shop.waitText(list, "待付款");
        View line = (View) Shop.row(Shop.screen(list), "西湖龙井 250g").getParent();
        // Climbs from the name's text view to the RecyclerView's direct child, the whole row, so
        // text_cancel is looked up in that row and not another.
        while (!(line.getParent() instanceof RecyclerView)) {
            line = (View) line.getParent();
        }
        cancel(line.findViewById(R.id.text_cancel), "不想要了");
        AppRunner.pumpUntil("the order leaving the list", () -> AppRunner.findText(Shop.screen(list), "西湖龙井 250g") == null, 10000);
        Shop.tap(list, "氨基酸洁面乳 120g");
        Activity detail = Shop.next();
        cancel(Shop.waitText(detail, "取消订单"), "买错了");
        AppRunner.pumpUntil("the detail's buttons", () -> AppRunner.texts(Shop.screen(detail)).containsAll(Arrays.asList("已取消", "删除订单")), 10000);
        // With both unpaid orders canceled, the list switches to its empty view.
        AppRunner.pumpUntil("the list emptied", () -> Shop.screen(list).findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE, 10000);
        String orders = Shop.server().orders(Shop.PHONE);
        // Splitting on the status 7 key counts its matches, since n matches give n + 1 pieces; 2
        // means both orders were canceled.
        assertEquals(orders, 2, orders.split("\"order_status_id\":7,").length - 1);
    }

    @Test
    public void receiptThenDeleteFromDetail() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login();
        Activity list = orders(main, R.id.linear_order);
        Shop.tapIn(Shop.screen(list), "确认收货", R.id.text_receive);
        Shop.dialogButton("确定");
        // Receipt shows on the server as status 20 for order 1, and the list then drops that row's
        // 确认收货 button.
        AppRunner.pumpUntil("receipt", () -> "20".equals(Shop.server().orderStatus("1")), 10000);
        AppRunner.pumpUntil("buttons of status 20", () -> AppRunner.findText(Shop.screen(list), "确认收货") == null, 10000);
        Shop.tap(list, "西湖龙井 250g");
        Activity detail = Shop.next();
        Shop.tap(detail, "删除订单");
        Shop.dialogButton("确定");
        // Deleting closes the detail, stores status 19 and removes the order from the list.
        AppRunner.pumpUntil("the detail closing", () -> detail.isFinishing(), 10000);
        assertEquals("19", Shop.server().orderStatus("1"));
        AppRunner.pumpUntil("the list dropping it", () -> AppRunner.findText(Shop.screen(list), "西湖龙井 250g") == null, 10000);
    }

    @Test
    public void detailAndLogistics() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login();
        Activity list = orders(main, R.id.linear_wait_receive);
        Shop.tap(list, "西湖龙井 250g");
        Activity detail = Shop.next();
        assertTrue(AppRunner.texts(Shop.screen(detail)).containsAll(Arrays.asList("已发货", "收货人: 张三", "13800000000",
                "收货地址: 广东省深圳市南山区科技园路1号", "西湖龙井 250g", "明前特级", "268.00", "商品金额", "运费", "0.00", "查看物流", "确认收货")));
        Shop.tap(detail, "查看物流");
        Activity logistics = Shop.next();
        Shop.waitText(logistics, "顺丰速运");
        List<String> shown = AppRunner.texts(Shop.screen(logistics));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("运输中", "运单编号:", "快件正在派送途中, 派送员: 王师傅 13700000001", "快件已到达【深圳转运中心】", "您的订单已出库, 等待快递揽收")));
        // The waybill number is the text right after its label in view order.
        assertTrue(shown.get(shown.indexOf("运单编号:") + 1).startsWith("SF"));

        // received elsewhere: a pull-down reload of the list shows none
        Shop.call(listener -> OrderApi.confirmReceipt("1", listener));
        View pull = list.findViewById(R.id.swipy_main);
        // From a quarter to three quarters of the height is a downward drag, the pull that reloads
        // the list.
        AppRunner.drag(pull, pull.getHeight() / 4f, pull.getHeight() * 3 / 4f);
        AppRunner.pumpUntil("the emptied list", () -> ((RecyclerView) list.findViewById(R.id.recycler_main)).getAdapter().getItemCount() == 0, 10000);
    }
}
