/*
 * Pays an unpaid order from the order list and the order detail with each method the pay dialog
 * offers. Each test checks the toasts, the paid state on screen and the status the test server
 * stores, 1 for unpaid and 2 for paid. Each test starts with loginAndOrder, which launches the
 * app, signs in through the login screen, sets the main and phone fields and creates one order
 * through OrderApi. The order, orderNumber and screen helpers rely on those fields. The answer
 * helper waits on the app's own request callbacks, and find locates the ListView inside the pay
 * dialog.
 */
package org.garrorio.app.control.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tordanor.shop.R;
import com.tordanor.shop.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.address.VipAddFragment;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.control.home.HomeFragment;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.stub.billing.AlipayCheckout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * Paying an unpaid order (issue 12) from the order list and the order detail, each way the pay
 * dialog offers, and the refresh codes around it. The payment services that would tell the shop
 * server of an outside payment (Alipay, WeChat) are played by the test through the server's own
 * markPaid; the VIP card server marks the order paid itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    /**
     * Home activity of the current launch; tab clicks and the home fragments are reached through
     * it.
     */
    private ActivityMain main;
    /**
     * Phone of the signed-in user, under which order and orderNumber read the server's addresses
     * and orders.
     */
    private String phone;

    @After
    public void unpaid() {
        // The 支付宝 paid flag is set through a static call, so it is reset to unpaid after every
        // test.
        AlipayCheckout.setPaidForTest(false);
    }

    @Test
    public void alipayStaysUnpaidUntilTheStandInPays() {
        String orderId = loginAndOrder("13800000000", "123456", "4");
        Activity list = openOrderList();
        // With the flag unset the 支付宝支付 choice fails with a toast, the order stays at status 1 and
        // the list still offers 付款.
        choosePay(list, "支付宝支付");
        awaitToast("支付宝支付暂不可用, 订单未支付");
        assertEquals("1", ShopServer.get().orderStatus(orderId));
        assertNotNull(AppRunner.findText(list.getWindow().getDecorView(), "付款"));

        // Once the flag is set the same choice reports success; markPaid sets the server state
        // that the refreshed list then shows.
        AlipayCheckout.setPaidForTest(true);
        choosePay(list, "支付宝支付");
        awaitToast("订单支付成功!");
        ShopServer.get().markPaid(orderId);
        assertPaidOnScreen(list);
        // Tapping the paid row's 正在处理 opens a screen that must show the same paid state.
        AppRunner.click(AppRunner.findText(list.getWindow().getDecorView(), "正在处理"));
        assertPaidOnScreen(AppRunner.openStarted());
        assertEquals("2", ShopServer.get().orderStatus(orderId));
    }

    @Test
    public void wechatTellsTheUserAndItsAnswerMarksTheOpenOrderPaid() {
        String orderId = loginAndOrder("13800000000", "123456", "4");
        Activity list = openOrderList();
        Activity detail = openDetail(list);
        choosePay(detail, "微信支付");
        // Choosing 微信支付 only shows the install prompt and leaves status 1.
        awaitToast("您还没有安装微信, 请安装微信后再支付!");
        assertEquals("1", ShopServer.get().orderStatus(orderId));

        // The pay answer is delivered by building WXPayEntryActivity and calling onResp with a
        // PayResp whose errCode is set directly.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode -1 yields the failure toast and closes the entry screen, while the detail keeps
        // its 付款 button.
        entry.onResp(payResp(-1));
        awaitToast("订单支付失败, 请重新支付!");
        assertTrue(entry.isFinishing());
        assertNotNull(AppRunner.findText(detail.getWindow().getDecorView(), "付款"));

        // The server is marked paid before the errCode 0 answer, so the detail and the list both
        // reload a paid order.
        ShopServer.get().markPaid(orderId);
        entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(payResp(0));
        awaitToast("订单支付成功!");
        assertTrue(entry.isFinishing());
        assertPaidOnScreen(detail);
        assertPaidOnScreen(list);
    }

    @Test
    public void kuaiqianPageComesFromTheShopServer() throws Exception {
        String orderId = loginAndOrder("13800000000", "123456", "4");
        choosePay(openOrderList(), "快钱支付");
        final Activity web = AppRunner.openStarted();
        assertNotNull(AppRunner.findText(web.getWindow().getDecorView(), "快钱支付"));
        final WebView view = (WebView) web.findViewById(R.id.web_main);
        // The web screen loads its page from a URL, and the test waits until the WebView shadow
        // has recorded one.
        AppRunner.pumpUntil("the page", () -> shadowOf(view).getLastLoadedUrl() != null, 10000);
        String page;
        // The page is fetched from that URL directly; the \A delimiter matches only at the start
        // of input, so next() returns the whole body.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // The page must carry the order's number as the server stores it, the ¥268.00 amount and
        // the unpaid label.
        assertTrue(page, page.contains(orderNumber(orderId)) && page.contains("¥268.00") && page.contains("等待付款"));
    }

    @Test
    public void vipCardPaysFromItsBalanceAndIsRefusedWhenShort() {
        String first = loginAndOrder("13800000000", "123456", "4");
        Activity list = openOrderList();
        Activity detail = openDetail(list);
        choosePay(detail, "VIP卡支付");
        // The VIP card path asks for a confirmation before it pays.
        clickInDialog("确定");
        awaitToast("订单支付成功!");
        assertEquals("2", ShopServer.get().orderStatus(first));
        // The balance drops to 232.00; with the order at the ¥268.00 the 快钱 page shows for product
        // 4, the card held 500.00 before.
        assertTrue(ShopServer.get().cards("13800000000").contains("\"money\":\"232.00\""));
        assertPaidOnScreen(detail);
        assertPaidOnScreen(list);

        // A second order for the same product costs 268.00 against the 232.00 left.
        String second = order("4");
        // Leaving the detail and finishing the old list lets openOrderList start a fresh list that
        // includes the new order.
        AppRunner.click(detail.findViewById(R.id.relative_back));
        list.finish();
        choosePay(openOrderList(), "VIP卡支付");
        clickInDialog("确定");
        // The refusal leaves the second order at status 1.
        awaitToast("VIP卡余额不足");
        assertEquals("1", ShopServer.get().orderStatus(second));
    }

    @Test
    public void aUserWithoutACardBindsOneFromThePromptAndPaysWithIt() {
        String orderId = loginAndOrder("13900000000", "654321", "3");
        Activity list = openOrderList();
        choosePay(list, "VIP卡支付");
        // This user has no card, so VIP card pay shows a bind prompt in the latest dialog.
        assertNotNull(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂未绑定VIP卡, 是否前去绑定?"));
        clickInDialog("确定");
        Activity card = AppRunner.openStarted();
        // Confirming opens the card screen hosting VipAddFragment, whose image_vip starts the bind
        // screen.
        assertTrue(((FragmentActivity) card).getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof VipAddFragment);
        AppRunner.click(card.findViewById(R.id.image_vip));
        final Activity bind = AppRunner.openStarted();
        ((EditText) bind.findViewById(R.id.edit_card)).setText("8800000000000002");
        AppRunner.click(bind.findViewById(R.id.text_send));
        // The SMS code is read from the server's record and typed back, and the bind screen
        // finishes once the card is bound.
        AppRunner.pumpUntil("the SMS code", () -> ShopServer.get().smsCode("13800000000") != null, 10000);
        ((EditText) bind.findViewById(R.id.edit_code)).setText(ShopServer.get().smsCode("13800000000"));
        AppRunner.click(bind.findViewById(R.id.text_confirm));
        AppRunner.pumpUntil("bound", bind::isFinishing, 10000);

        // Paying again from the same list now succeeds, leaving 152.10 on the new card.
        choosePay(list, "VIP卡支付");
        clickInDialog("确定");
        awaitToast("订单支付成功!");
        assertPaidOnScreen(list);
        assertEquals("2", ShopServer.get().orderStatus(orderId));
        assertTrue(ShopServer.get().cards("13900000000").contains("\"money\":\"152.10\""));
    }

    @Test
    public void moreMenuAndEmptyCartSwitchTabsAndCloseScreensLeavingTheOrderUnpaid() {
        String orderId = loginAndOrder("13800000000", "123456", "4");
        Activity list = openOrderList();
        Activity detail = openDetail(list);
        View row = AppRunner.findText(detail.getWindow().getDecorView(), "西湖龙井 250g");
        // The detail's product row opens the product screen.
        AppRunner.click(row);
        Activity product = AppRunner.openStarted();
        AppRunner.click(product.findViewById(R.id.relative_more));
        AppRunner.pump(500);
        // The more menu's 个人中心 closes the list, detail and product screens and selects home pager
        // item 4. The closed screens still show 付款, and the order stays at status 1.
        AppRunner.click(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "个人中心"));
        AppRunner.pump(500);
        assertTrue(list.isFinishing() && detail.isFinishing() && product.isFinishing());
        assertEquals(4, homePager().getCurrentItem());
        assertNotNull(AppRunner.findText(detail.getWindow().getDecorView(), "付款"));
        assertNotNull(AppRunner.findText(list.getWindow().getDecorView(), "付款"));
        assertEquals("1", ShopServer.get().orderStatus(orderId));

        AppRunner.click(main.findViewById(R.id.text_tab_cart));
        // The cart's text_empty switches the pager back to item 0.
        AppRunner.click(homeChild(CartFragment.class).getView().findViewById(R.id.text_empty));
        AppRunner.pump(300);
        assertEquals(0, homePager().getCurrentItem());
    }

    // ******************************************** helpers

    /** Starts the app, logs in through the login screen and orders one product through the order endpoint. */
    private String loginAndOrder(String phone, String password, String productId) {
        this.phone = phone;
        main = AppRunner.launch();
        // Waits up to 30 seconds, longer than the other waits, for the mine tab to be on screen.
        AppRunner.pumpUntil("home", () -> main.findViewById(R.id.text_tab_mine) != null
                && main.findViewById(R.id.text_tab_mine).isShown(), 30000);
        // While signed out, the mine tab starts the login screen.
        AppRunner.click(main.findViewById(R.id.text_tab_mine));
        Activity login = AppRunner.openStarted();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        AppRunner.click(login.findViewById(R.id.text_login));
        AppRunner.pumpUntil("login", login::isFinishing, 10000);
        // Selecting the mine tab again after login shows the mine page, whose linear_order entry
        // openOrderList clicks.
        AppRunner.click(main.findViewById(R.id.text_tab_mine));
        return order(productId);
    }

    private String order(final String productId) {
        // An order needs an address id, so the user's first address is used. With none, one is
        // added and order calls itself again, which ends once the list is non-empty.
        JsonArray addresses = new JsonParser().parse(ShopServer.get().addresses(phone)).getAsJsonArray();
        if (addresses.size() == 0) {
            final AddressInfo address = new AddressInfo();
            address.setName("李明");
            address.setPhone(phone);
            address.setProvinceId("44");
            address.setCityId("4403");
            address.setCountyId("440305");
            address.setAddress("科技园路2号");
            answer(listener -> UserApi.addAddress(address, listener));
            return order(productId);
        }
        final String addressId = addresses.get(0).getAsJsonObject().get("address_id").getAsString();
        // The created order's id is read from the reply's data JSON.
        BaseInfo reply = answer(listener -> OrderApi.createOrder(addressId, productId, "", listener));
        return new JsonParser().parse(reply.getData()).getAsJsonObject().get("order_id").getAsString();
    }

    /** Makes an app request through its Api class and waits for a good answer. */
    private static BaseInfo answer(java.util.function.Consumer<DataLoadListener> request) {
        // A one-slot array lets the anonymous listener hand the reply out, since it can only
        // capture effectively final locals.
        final BaseInfo[] reply = new BaseInfo[1];
        request.accept(new DataLoadListener() {
            @Override
            public void OnLoadDataListener(BaseInfo baseInfo) {
                reply[0] = baseInfo;
            }
        });
        // Waits up to 10 seconds for the callback; a code other than 200 fails the test with the
        // reply's message.
        AppRunner.pumpUntil("the answer", () -> reply[0] != null, 10000);
        assertEquals(reply[0].getMessage(), 200, reply[0].getCode());
        return reply[0];
    }

    private String orderNumber(String orderId) {
        // Finds the order in the server's order list by id; an unknown id fails with an
        // AssertionError.
        for (com.google.gson.JsonElement o : new JsonParser().parse(ShopServer.get().orders(phone)).getAsJsonArray()) {
            if (o.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                return o.getAsJsonObject().get("order_number").getAsString();
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** Mine tab, 我的订单: the list of all orders, shown once loaded. */
    private Activity openOrderList() {
        AppRunner.click(main.findViewById(R.id.linear_order));
        final Activity list = AppRunner.openStarted();
        // The list counts as loaded once a 付款 button appears, so it must hold an unpaid order.
        AppRunner.pumpUntil("the orders", () -> AppRunner.findText(list.getWindow().getDecorView(), "付款") != null, 10000);
        return list;
    }

    private Activity openDetail(Activity list) {
        // Tapping the unpaid row's 等待付款 status opens its detail; the short pump lets it load.
        AppRunner.click(AppRunner.findText(list.getWindow().getDecorView(), "等待付款"));
        Activity detail = AppRunner.openStarted();
        AppRunner.pump(300);
        return detail;
    }

    /** 付款, then the pay method in the dialog PayMethodChooser shows. */
    private void choosePay(Activity screen, String method) {
        AppRunner.click(AppRunner.findText(screen.getWindow().getDecorView(), "付款"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's method list is the first ListView found by a depth-first search of its
        // views.
        ListView methods = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            // Items are matched by equals with the label, and getChildAt(i) is taken as position
            // i, which holds while every row is on screen; with no match nothing is clicked.
            if (method.equals(methods.getAdapter().getItem(i))) {
                methods.performItemClick(methods.getChildAt(i), i, i);
            }
        }
        AppRunner.pump(200);
    }

    private static void clickInDialog(String text) {
        AppRunner.click(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static void awaitToast(final String text) {
        AppRunner.pumpUntil("toast " + text, () -> {
            Toast toast = ShadowToast.getLatestToast();
            // Only the latest toast is checked, so an earlier toast with the text does not count.
            return toast != null && AppRunner.findText(toast.getView(), text) != null;
        }, 10000);
    }

    /** 正在处理 with the refund offered and no 付款. */
    private static void assertPaidOnScreen(final Activity screen) {
        // Waits up to 5 seconds for 正在处理, then requires 申请退款; the 付款 check matches whole texts, so
        // labels such as 等待付款 don't fail it.
        AppRunner.pumpUntil("paid on " + screen, () -> AppRunner.findText(screen.getWindow().getDecorView(), "正在处理") != null, 5000);
        View root = screen.getWindow().getDecorView();
        assertNotNull(AppRunner.findText(root, "申请退款"));
        assertFalse(AppRunner.texts(root).contains("付款"));
    }

    private static PayResp payResp(int errCode) {
        // Only errCode is set, 0 for success and -1 for failure in these tests.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    private ViewPager homePager() {
        return (ViewPager) main.findViewById(R.id.pager_home);
    }

    private <T extends Fragment> T homeChild(Class<T> type) {
        // The home fragment must fill frame_main; the first child fragment of the requested type
        // is returned, or the test fails.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(home instanceof HomeFragment);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View find(View root, Class<?> type) {
        // Pre-order depth-first: the root itself, then each child subtree in order, and null when
        // no view matches.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
