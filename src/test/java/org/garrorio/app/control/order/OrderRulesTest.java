/*
 * Checks the rules the cart, order and review screens apply, mostly through the app's own screens
 * against the test server. The status-button rules are checked by binding OrderAdapter alone in a
 * bare activity. The cart test covers quantity limits, a product whose stock drops to zero,
 * select-all sums and the empty state. Other tests cover the address check on submit, the buttons
 * each order status shows, the 140-character review limit and paging of the order list. The text
 * helper reads a TextView by id, and pullUp drags upward over the list then waits for the load.
 */
package org.garrorio.app.control.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.CartInfo;
import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.order.OrderAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the order jobs rest on: cart bounds, stock and sums, the address rule, status buttons, review text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderRulesTest {

    /**
     * Casts the found view to TextView, so the id must name one inside root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cartQuantityBoundsStockSumsAndEmptyView() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login("10", 12, "1", 1);
        AppRunner.click(main.findViewById(R.id.text_tab_cart));
        View cart = Shop.page(main, CartFragment.class);
        Shop.tapIn(cart, "家居生活", R.id.text_edit);
        Shop.tapIn(cart, "不粘炒锅 32cm", R.id.text_add);
        // The pan already sits at 12, so + is refused with a toast naming 12, and the server still
        // holds product 10 at 12.
        assertEquals("该商品数量最多为12!", Shop.toast());
        Shop.tapIn(cart, "食品饮料", R.id.text_edit);
        Shop.tapIn(cart, "每日坚果礼盒", R.id.text_sub);
        // The nut box is at 1, the floor, so − is refused as well.
        assertEquals("该商品数量最小为1!", Shop.toast());
        assertTrue(Shop.server().cart(Shop.PHONE).contains("\"product_id\":\"10\",\"num\":12"));

        // the nuts' stock runs out while the cart is shown: the cart list comes again with quantity 0
        String reply = Shop.call(listener -> OrderApi.getCartList(listener)).getData();
        List<CartInfo> groups = new Gson().fromJson(reply, new TypeToken<List<CartInfo>>() {
        }.getType());
        for (CartInfo group : groups) {
            if ("食品饮料".equals(group.getTypeInfo().getTitle())) {
                // Only the first product of the 食品饮料 group gets a limit of 0, which the cart
                // treats as out of stock.
                group.getInfoList().get(0).setLimitNumber(0);
            }
        }
        // Broadcasting the edited list makes the shown cart take it up; the short pump lets the
        // rows rebind before the tap.
        RefreshBroadcaster.refreshCartList(groups);
        AppRunner.pump(300);
        Shop.tapIn(cart, "每日坚果礼盒", R.id.image_check);
        // An out-of-stock product can't be checked, so the checked count stays 0.
        assertEquals("库存不足商品不可选择, 该商品数量最多为0!", Shop.toast());
        assertEquals("0", text(cart, R.id.text_total_number));
        // Select-all skips the out-of-stock box and checks only the pan: 1 product, and ¥2388.00
        // is 12 × 199.00.
        AppRunner.click(cart.findViewById(R.id.linear_check));
        Shop.waitShows(cart, R.id.text_total_price, "¥2388.00");
        assertEquals("1", text(cart, R.id.text_total_number));

        // Both rows are deleted in turn, each confirmed and awaited, after which the empty view
        // shows, the bottom bar hides and the server cart is "[]".
        for (String name : Arrays.asList("每日坚果礼盒", "不粘炒锅 32cm")) {
            Shop.tapIn(cart, name, R.id.relative_delete);
            Shop.dialogButton("确定");
            AppRunner.pumpUntil("removed", () -> AppRunner.findText(cart, name) == null, 10000);
        }
        assertEquals(View.VISIBLE, cart.findViewById(R.id.linear_empty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.linear_bottom).getVisibility());
        assertEquals("[]", Shop.server().cart(Shop.PHONE));
        // The empty view's text_empty switches the home pager to item 0.
        AppRunner.click(cart.findViewById(R.id.text_empty));
        AppRunner.pumpUntil("the mall tab", () -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager_home)).getCurrentItem() == 0, 10000);
    }

    @Test
    public void orderNeedsAnAddress() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login("12", 1);
        // Deleting address 1 leaves the user without one, so submit must stop at the 请选择收货地址!
        // toast.
        Shop.call(listener -> UserApi.deleteAddress("1", listener));
        Activity confirm = Shop.checkout(main, "纯棉毛巾三条装");
        Shop.tap(confirm, "提交订单");
        assertEquals("请选择收货地址!", Shop.toast());
        String orders = Shop.server().orders(Shop.PHONE);
        // Splitting on the order_id key gives one more piece than it has matches; the count stays
        // 2, so no order was created.
        assertEquals(orders, 2, orders.split("\"order_id\"").length - 1);
    }

    @Test
    public void orderRowButtonsFollowTheStatus() {
        // A bare Activity built by Robolectric hosts the list, so no app screen or server is
        // involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The 20000-pixel height lets all eight rows lay out at once, so
        // findViewHolderForAdapterPosition finds a holder for every position.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 20000));
        OrderAdapter adapter = new OrderAdapter(null, LayoutInflater.from(activity));
        list.setAdapter(adapter);
        // Each pair is an order_status_id and a show_return; status 2 appears twice, so
        // show_return alone decides whether 申请退款 is offered.
        int[][] statusAndReturn = {{1, 0}, {3, 0}, {20, 0}, {5, 0}, {7, 0}, {11, 0}, {2, 0}, {2, 1}};
        List<OrderInfo> orders = new ArrayList<>();
        for (int[] row : statusAndReturn) {
            // Gson's fromJson reads the unquoted names leniently, giving minimal orders with one
            // product each.
            orders.add(new Gson().fromJson("{order_id:1,order_status_id:" + row[0] + ",show_return:" + row[1] + ",products:[{product_id:1}]}", OrderInfo.class));
        }
        adapter.setOrders(orders);
        // Measuring and laying out by hand binds the rows without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        String[] expected = {"[取消订单, 付款]", "[查看物流, 确认收货]", "[查看物流, 删除订单, 评价]", "[查看物流, 删除订单]", "[删除订单]", "[删除订单]", "[]", "[申请退款]"};
        // Ids are read in this order, so each expected string lists texts in it; status 1 gives
        // 取消订单 from text_cancel, then 付款 from text_pay.
        int[] buttons = {R.id.text_cancel, R.id.text_payback, R.id.text_logistics, R.id.text_delete, R.id.text_comment, R.id.text_receive, R.id.text_pay};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            List<String> shown = new ArrayList<>();
            for (int id : buttons) {
                // A button only counts while the row's bottom bar is also visible, so a hidden bar
                // yields "[]" whatever its buttons' flags.
                if (row.findViewById(R.id.linear_bottom).getVisibility() == View.VISIBLE && row.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(text(row, id));
                }
            }
            assertEquals("status " + statusAndReturn[i][0], expected[i], shown.toString());
        }
    }

    @Test
    public void reviewTextIsRequiredAndCappedAt140() throws Exception {
        Shop.home();
        Shop.login();
        OrderInfo order = new Gson().fromJson(Shop.call(listener -> OrderApi.getOrderInfo("2", listener)).getData(), OrderInfo.class);
        // The review screen is opened straight from the fetched order data, for the order's second
        // product.
        DetailJumper.openCommentSubmit(order, order.getInfoList().get(1));
        Activity review = Shop.next();
        Shop.tap(review, "提交评价");
        // Submitting with no text is refused with a toast and nothing is sent.
        assertEquals("请输入评价!", Shop.toast());
        char[] longText = new char[150];
        Arrays.fill(longText, '好');
        EditText content = (EditText) review.findViewById(R.id.edit_content);
        content.setText(new String(longText));
        // The field keeps 140 of the 150 characters set, and the counter reads 140/140.
        assertEquals(140, content.getText().length());
        assertEquals("140/140", text(Shop.screen(review), R.id.text_limit));
        Shop.tap(review, "提交评价");
        AppRunner.pumpUntil("the review sent", () -> review.isFinishing(), 10000);
        String comments = Shop.server().comments("12");
        // The server stores exactly the first 140 characters as the review text.
        assertTrue(comments, comments.contains("\"content\":\"" + new String(longText, 0, 140) + "\""));
    }

    /** Drags a finger up over the list from near its bottom, as a pull for more. */
    private static void pullUp(View layout) {
        // From three quarters down to a quarter is an upward drag, the pull for more at the list's
        // end; the pump gives the load time to answer.
        AppRunner.drag(layout, layout.getHeight() * 3 / 4f, layout.getHeight() / 4f);
        AppRunner.pump(1000);
    }

    @Test
    public void orderListLoadsTheNextPageOnAPullAtTheEnd() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login();
        for (int i = 0; i < 5; i++) {
            // Five added orders make the list longer than its first page.
            Shop.call(listener -> OrderApi.createOrder("1", "12", "", listener));
        }
        Activity screen = OrderJobTest.orders(main, R.id.linear_order);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_main);
        // The first page brings 6 rows; scrolling to position 5, the last, puts the list at its
        // end so the pull asks for the next page.
        AppRunner.pumpUntil("the first page", () -> list.getAdapter().getItemCount() == 6, 10000);
        list.scrollToPosition(5);
        AppRunner.pump(300);
        pullUp(screen.findViewById(R.id.swipy_main));
        // The second page adds one row, 7 in all; a further pull at the end must add nothing.
        AppRunner.pumpUntil("the second page", () -> list.getAdapter().getItemCount() == 7, 10000);
        list.scrollToPosition(6);
        AppRunner.pump(300);
        pullUp(screen.findViewById(R.id.swipy_main));
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
