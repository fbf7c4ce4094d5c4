package org.garrorio.app.control.refund;

import static org.garrorio.app.AppRunner.click;
import static org.garrorio.app.AppRunner.drag;
import static org.garrorio.app.AppRunner.findText;
import static org.garrorio.app.AppRunner.pump;
import static org.garrorio.app.AppRunner.pumpUntil;
import static org.garrorio.app.control.refund.RefundSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordanor.shop.R;

import org.garrorio.app.control.activity.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ShopServer;

/**
 * The refund list (902), opened by the order list's "退款管理": paged, and filtered by status and
 * period through the choose popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PaybackListFragmentTest {

    @Test
    public void refundListIsPagedAndItsFiltersFindTheRefunds() {
        ActivityMain main = loggedIn();
        String done = null;
        for (int i = 0; i < 7; i++) {
            done = refund(paidOrder(), "1", null);
        }
        ShopServer.get().setRefundStatus(done, 3);
        Activity list = open(orderList(main), "退款管理", "退款编号:");
        final RecyclerView rows = list.findViewById(R.id.recycler_main);
        View pull = list.findViewById(R.id.swipy_main);
        assertEquals(6, rows.getAdapter().getItemCount());

        rows.scrollToPosition(5);
        pump(200);
        drag(pull, pull.getHeight() * 3 / 4f, pull.getHeight() / 4f);
        pumpUntil("the second page", () -> rows.getAdapter().getItemCount() == 7, 10000);

        choose(list, "完成", "一个月内");
        pumpUntil("the finished refund", () -> rows.getAdapter().getItemCount() == 1, 10000);
        assertNotNull(findText(rows, "退款完成"));

        choose(list, "一至三个月");
        pumpUntil("nothing", () -> rows.getAdapter().getItemCount() == 0, 10000);
        assertNotNull(findText(screen(list), "暂无数据"));

        // a second quick tap in one grid, before its list is laid out again, leaves the first one checked
        click(findText(screen(list), "筛选"));
        pump(300);
        View popup = dialog();
        quickTap(findText(popup, "等待处理"));
        quickTap(findText(popup, "拒绝退款"));
        click(findText(popup, "确定"));
        pumpUntil("nothing waiting", () -> rows.getAdapter().getItemCount() == 0, 10000);

        choose(list, "重置");
        pumpUntil("all refunds", () -> rows.getAdapter().getItemCount() == 6, 10000);
    }

    /** A tap with no layout after it, as a quick finger gives. */
    private static void quickTap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Opens the choose popup from the title bar, taps the entries, confirms. */
    private static void choose(Activity list, String... entries) {
        click(findText(screen(list), "筛选"));
        pump(300);
        View popup = dialog();
        for (String entry : entries) {
            click(findText(popup, entry));
        }
        click(findText(popup, "确定"));
    }
}
