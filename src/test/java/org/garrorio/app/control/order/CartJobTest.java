/*
 * Drives the cart tab and the order confirm screen end to end under Robolectric, checking both the
 * screens and what the test server records. The first test checks seeded cart items, raises a
 * quantity, deletes a product and opens confirm. The second adds another address through UserApi,
 * picks it on confirm, then submits with a message and checks the stored order.
 */
package org.garrorio.app.control.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import com.tordanor.shop.R;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.model.api.request.UserApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart tab and order confirm, from the home screen to the order on the server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CartJobTest {

    @Test
    public void cartSelectEditRemoveCheckout() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login("1", 2, "3", 1, "6", 1);
        AppRunner.click(main.findViewById(R.id.text_tab_cart));
        View cart = Shop.page(main, CartFragment.class);
        Shop.tapIn(cart, "每日坚果礼盒", R.id.image_check);
        // Totals sum the checked products: ¥178.00 for the nut box alone, then ¥257.00 once the
        // 个护美妆 group is checked too, so that group adds 79.00.
        Shop.waitShows(cart, R.id.text_total_price, "¥178.00");
        Shop.tapIn(cart, "个护美妆", R.id.image_check);
        Shop.waitShows(cart, R.id.text_total_price, "¥257.00");
        assertEquals("2", ((TextView) cart.findViewById(R.id.text_total_number)).getText().toString());

        // The group's text_edit is tapped before a row's text_add, the order every quantity change
        // in these tests follows.
        Shop.tapIn(cart, "食品饮料", R.id.text_edit);
        Shop.tapIn(cart, "每日坚果礼盒", R.id.text_add);
        // One more nut box lifts ¥257.00 to ¥346.00, so a box costs 89.00, and the server cart
        // then holds product 1 at quantity 3.
        Shop.waitShows(cart, R.id.text_total_price, "¥346.00");
        assertTrue(Shop.server().cart(Shop.PHONE).contains("\"product_id\":\"1\",\"num\":3"));

        // The row only leaves after the dialog's 确定, and the server cart must then hold no product
        // 3.
        Shop.tapIn(cart, "黄油曲奇 400g", R.id.relative_delete);
        Shop.dialogButton("确定");
        AppRunner.pumpUntil("removed", () -> AppRunner.findText(cart, "黄油曲奇 400g") == null, 10000);
        assertFalse(Shop.server().cart(Shop.PHONE).contains("\"product_id\":\"3\""));

        // Confirm lists only what the cart still checks: the deleted 黄油曲奇 row is absent and the
        // ¥346.00 total carries over.
        AppRunner.click(cart.findViewById(R.id.linear_buy));
        Activity confirm = Shop.next();
        AppRunner.pumpUntil("the checked products", () -> AppRunner.texts(Shop.screen(confirm)).containsAll(java.util.Arrays.asList("每日坚果礼盒", "氨基酸洁面乳 120g", "¥346.00")), 10000);
        assertTrue(AppRunner.findText(Shop.screen(confirm), "黄油曲奇 400g") == null);
    }

    @Test
    public void confirmPicksAddressAndSubmits() throws Exception {
        ActivityMain main = Shop.home();
        Shop.login("3", 2, "12", 1);
        final AddressInfo other = new AddressInfo();
        other.setName("李四");
        other.setPhone("13800000001");
        other.setProvinceId("33");
        other.setCityId("3301");
        other.setCountyId("330106");
        other.setAddress("文三路2号");
        Shop.call(listener -> UserApi.addAddress(other, listener));
        Activity confirm = Shop.checkout(main, "黄油曲奇 400g");
        Shop.waitText(confirm, "¥119.80");
        Shop.tap(confirm, "收货人: 张三");
        Shop.tap(Shop.next(), "李四");
        Shop.waitText(confirm, "收货人: 李四");
        ((EditText) confirm.findViewById(R.id.edit_message)).setText("请周末送");
        // Submitting asks for a confirmation. The detail screen then opens and confirm finishes.
        // The server order has status 1 with the chosen receiver, the message and 119.8, and the
        // server cart is left empty.
        Shop.tap(confirm, "提交订单");
        Shop.dialogButton("确定");
        Activity detail = Shop.next();
        assertEquals("订单提交成功, 请支付!", Shop.toast());
        assertTrue(AppRunner.texts(Shop.screen(detail)).containsAll(Arrays.asList("等待付款", "收货人: 李四", "请周末送", "取消订单", "付款")));
        assertTrue(confirm.isFinishing());
        String order = Shop.server().orders(Shop.PHONE);
        assertTrue(order, order.contains("\"order_status_id\":1,") && order.contains("\"fullname\":\"李四\"")
                && order.contains("\"message\":\"请周末送\"") && order.contains("\"total\":119.8,"));
        assertEquals("[]", Shop.server().cart(Shop.PHONE));
    }
}
