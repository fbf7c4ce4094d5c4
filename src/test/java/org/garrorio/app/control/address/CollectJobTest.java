/*
 * Exercises the favourites list opened by DetailJumper.openCollect. The list is kept open
 * alongside a product detail screen, so a change made on either one is checked on both and in the
 * server's favourites for the seed phone. Favourites are added either by tapping the product's
 * collect text or directly with ProductApi.updateWishlist. In the direct case, the replies are
 * counted before the list is opened.
 */
package org.garrorio.app.control.address;

import static org.garrorio.app.control.address.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.ProductInfo;
import org.garrorio.app.control.jump.DetailJumper;
import org.garrorio.app.model.api.request.ProductApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ShopServer;

/** Favourites (410) of the seed user: kept in step with the product screen, removed, paged. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobTest {

    /**
     * Builds the product from the server's JSON for the id and returns the detail screen that
     * opening it starts.
     */
    private static Activity openProduct(String id) {
        DetailJumper.openProduct(new Gson().fromJson(ShopServer.get().product(id), ProductInfo.class));
        return AppRunner.openStarted();
    }

    @Test
    public void favouritesComeAndGo() {
        startLoggedIn();
        DetailJumper.openCollect();
        Activity collect = AppRunner.openStarted();
        // The seed user begins with no favourites.
        see(collect, "暂无数据");

        Activity product = openProduct("3");
        tap(product, "收藏");
        // The list, still open, picks up the new favourite without a manual reload.
        see(collect, "黄油曲奇 400g");
        // The server keeps favourites as a JSON array of product ids.
        assertEquals("[\"3\"]", ShopServer.get().favourites("13800000000"));

        // The row's collect toggle asks for confirmation before removing.
        AppRunner.click(row(collect, 0).findViewById(R.id.relative_collect));
        answer("确定");
        see(collect, "暂无数据");
        // The product screen, also still open, returns to its not-favourited label.
        see(product, "收藏");
        assertEquals("[]", ShopServer.get().favourites("13800000000"));

        tap(product, "收藏");
        see(collect, "黄油曲奇 400g");
        // Opening the product from the row shows it in the favourited state.
        AppRunner.click(row(collect, 0));
        Activity again = AppRunner.openStarted();
        see(again, "已收藏");
        assertTrue(AppRunner.texts(screen(again)).contains("黄油曲奇 400g"));

        // removed elsewhere: a pull-down reload shows none
        reloadEmptiedElsewhere(collect, listener -> ProductApi.updateWishlist("3", listener));
    }

    @Test
    public void pullUpPagesToTheEndAndAFailedRemovalSaysWhy() {
        startLoggedIn();
        final int[] done = {0};
        for (int id = 1; id <= 8; id++) {
            // Each reply bumps the counter, so a count of 8 means every call has answered.
            ProductApi.updateWishlist(String.valueOf(id), info -> done[0]++);
        }
        AppRunner.pumpUntil("eight favourites", () -> done[0] == 8, 10000);
        DetailJumper.openCollect();
        Activity collect = AppRunner.openStarted();
        // The first page holds 6 rows, and one pull-up brings the list to all 8; a further pull-up
        // adds nothing.
        pageToTheEnd(collect, 6, 8);
        List<String> names = column(collect, R.id.text_name);
        // Sorted because row order is not asserted; two of the eight products share a display
        // name.
        Collections.sort(names);
        assertEquals(Arrays.asList("保湿面霜 50g", "挂耳咖啡 20包", "植物沐浴露", "每日坚果礼盒", "每日坚果礼盒",
                "氨基酸洁面乳 120g", "西湖龙井 250g", "黄油曲奇 400g"), names);

        // After a server reset the removal is refused with a login prompt. The list must still
        // hold all 8 rows.
        ShopServer.get().reset();
        AppRunner.click(row(collect, 0).findViewById(R.id.relative_collect));
        answer("确定");
        AppRunner.pumpUntil("refusal", () -> "请先登录".equals(toast()), 10000);
        assertEquals(8, rows(collect).getAdapter().getItemCount());
    }
}
