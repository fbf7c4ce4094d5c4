/*
 * Exercises the mall screens end to end under Robolectric, starting each test from Screens.home,
 * which launches the app and waits for the mall tab to fill from the server. A step taps a text,
 * takes the newly started screen with Screens.next, and checks its jump_type extra, its texts or
 * its row count. Dialogs are reached through Screens.dialog and toasts through Screens.toast. The
 * search test also reads the keyword history stored in PrefsStore under the key search as JSON.
 * firstProduct and productNames read names from the laid-out children of a screen's recycler_main.
 */
package org.garrorio.app.control.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The mall jobs from the home screen: the mall tab, the special and pick lists, the category grid
 * with its sort and filter, the category tab and the search with its history.
 */
// Native graphics: the screens' windows count as shown, so the countdowns tick.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallJobsTest {

    @Test
    public void mallTabOpensTheCategoryGridTheSectionsAndAProduct() {
        // Each home entry opens a screen with its own jump type: 6005 for the 个护美妆 section and the
        // 吃货必备 block, 501 for a product, and 6004 for the 好物优选 block.
        ActivityMain main = Screens.home();
        Screens.tap(main, "个护美妆");
        Activity grid = Screens.next("保湿面霜 50g");
        assertEquals(6005, Screens.jumpType(grid));
        assertEquals("个护美妆", ((TextView) grid.findViewById(R.id.text_title)).getText().toString());

        Screens.tap(main, "每日坚果礼盒");
        assertEquals(501, Screens.jumpType(Screens.next("商品详情")));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_main);
        // Screens.tap only waits for the text and never scrolls. The home list is therefore
        // scrolled to positions 3 and then 4 so those lower blocks get laid out before their text
        // is looked for.
        list.scrollToPosition(3);
        Screens.tap(main, "好物优选 品质保证");
        assertEquals(6004, Screens.jumpType(Screens.next("黄油曲奇 400g")));
        list.scrollToPosition(4);
        Screens.tap(main, "吃货必备");
        assertEquals(6005, Screens.jumpType(Screens.next("西湖龙井 250g")));
    }

    @Test
    public void specialListShowsPricesAndCountdownsAndOpensAProduct() {
        ActivityMain main = Screens.home();
        Screens.tap(main, "每日精选 限时抢购");
        Activity special = Screens.next("陶瓷餐具套装");
        assertEquals(6003, Screens.jumpType(special));
        List<String> texts = AppRunner.texts(Screens.root(special));
        // The sale price ¥89.00 and ¥128.00 must both show; the list of texts becomes the failure
        // message.
        assertTrue(texts.toString(), texts.contains("¥89.00") && texts.contains("¥128.00"));
        String countdown = Screens.countdown(special);
        // Only 6天23 is fixed. Minutes and seconds match any two digits because the countdown keeps
        // ticking while the test runs.
        assertTrue(countdown, countdown.matches("6天23:\\d\\d:\\d\\d"));

        Screens.tap(special, "陶瓷餐具套装");
        Activity detail = Screens.next("JJ0002");
        assertEquals(501, Screens.jumpType(detail));
    }

    @Test
    public void searchResultsLoadTheNextPageOnAPullUpUntilTheLastPage() {
        ActivityMain main = Screens.home();
        Screens.tap(main, "搜索商品");
        Activity search = Screens.next("搜索");
        // a blank keyword passes the screen's check; the server then matches all 12 products,
        // two pages of 6
        Screens.type(search, R.id.edit_search, " ");
        Screens.tap(search, "搜索");
        Activity results = Screens.next("每日坚果礼盒");
        assertEquals(6002, Screens.jumpType(results));
        assertEquals(6, Screens.rows(results));
        Screens.pullUp(results);
        assertEquals(12, Screens.rows(results));
        Screens.pullUp(results);
        assertEquals(12, Screens.rows(results));
    }

    @Test
    public void categoryGridSortsByPriceAndFiltersByLevelAndPrice() {
        ActivityMain main = Screens.home();
        Screens.tap(main, "食品饮料");
        Activity grid = Screens.next("西湖龙井 250g");

        Screens.tap(grid, "综合排序");
        Dialog sort = Screens.dialog("价格由高到低");
        AppRunner.click(AppRunner.findText(sort.getWindow().getDecorView(), "价格由高到低"));
        // The pump gives the re-sorted list's reply time to arrive before the sort text and first
        // row are read.
        AppRunner.pump(1500);
        TextView sortText = (TextView) grid.findViewById(R.id.text_sort);
        assertEquals("价格由高到低", sortText.getText().toString());
        // The sort text turns red once a sort other than 综合排序 is chosen.
        assertEquals(grid.getResources().getColor(R.color.red), sortText.getCurrentTextColor());
        assertEquals("西湖龙井 250g", firstProduct(grid));

        // a price range alone is a filter (red); the list keeps the price order
        TextView check = (TextView) grid.findViewById(R.id.text_check);
        AppRunner.click(check);
        // The filter dialog is awaited by 酒水饮料, one of the levels it offers.
        Dialog filter = Screens.dialog("酒水饮料");
        ((TextView) filter.findViewById(R.id.edit_low)).setText("100");
        AppRunner.click(filter.findViewById(R.id.text_confirm));
        AppRunner.pump(1500);
        // A low price of 100 alone leaves two products, still ordered high to low by price.
        assertEquals("[西湖龙井 250g, 每日坚果礼盒]", productNames(grid));
        assertEquals(grid.getResources().getColor(R.color.red), check.getCurrentTextColor());

        AppRunner.click(check);
        // After 休闲零食 is picked, confirm checks the prices first. A low of 50 over a top of 40 is
        // refused, then a top of ".", which is not a number above zero; each gives its own toast.
        AppRunner.click(AppRunner.findText(filter.getWindow().getDecorView(), "休闲零食"));
        ((TextView) filter.findViewById(R.id.edit_low)).setText("50");
        ((TextView) filter.findViewById(R.id.edit_top)).setText("40");
        AppRunner.click(filter.findViewById(R.id.text_confirm));
        assertEquals("最低价不能高于最高价!", Screens.toast());
        ((TextView) filter.findViewById(R.id.edit_top)).setText(".");
        AppRunner.click(filter.findViewById(R.id.text_confirm));
        assertEquals("请输入大于零的数字!", Screens.toast());
        ((TextView) filter.findViewById(R.id.edit_top)).setText("100");
        AppRunner.click(filter.findViewById(R.id.text_confirm));
        AppRunner.pump(1500);
        // With 休闲零食 and 50 to 100, only 每日坚果礼盒 remains.
        assertEquals("[每日坚果礼盒]", productNames(grid));

        // cleared: no filter (black), the whole first level again
        AppRunner.click(check);
        // text_cancel clears the level and prices in the still-open dialog, and the confirm after
        // it reloads with no filter.
        AppRunner.click(filter.findViewById(R.id.text_cancel));
        AppRunner.click(filter.findViewById(R.id.text_confirm));
        AppRunner.pump(1500);
        // Five rows is the whole first level with no filter.
        assertEquals(5, Screens.rows(grid));
        assertEquals(grid.getResources().getColor(R.color.black), check.getCurrentTextColor());
    }

    @Test
    public void categoryTabShowsTheLevelsAndOpensTheGridOfAPick() {
        ActivityMain main = Screens.home();
        Screens.tap(main, "分类");
        Screens.waitFor(main, "休闲零食");
        // Texts are searched only inside the tab, the parent of recycler_first. Tapping 个护美妆
        // replaces the sub-levels, so 休闲零食 must disappear from it.
        View tab = (View) main.findViewById(R.id.recycler_first).getParent();
        Screens.tap(tab, "个护美妆");
        Screens.waitFor(tab, "面部护理");
        assertNull(AppRunner.findText(tab, "休闲零食"));
        Screens.tap(tab, "面霜");
        Activity grid = Screens.next("保湿面霜 50g");
        assertEquals(6005, Screens.jumpType(grid));
        // The 面霜 pick opens a grid holding a single product.
        assertEquals(1, Screens.rows(grid));
    }

    @Test
    public void searchKeepsTwentyKeywordsNewestFirstAndOpensTheResults() {
        ActivityMain main = Screens.home();
        Screens.tap(main, "搜索商品");
        Activity search = Screens.next("搜索");
        // An empty keyword only shows a toast; no screen is started.
        Screens.tap(search, "搜索");
        assertEquals("请输入关键字", Screens.toast());
        assertNull(AppRunner.openStarted());

        // After k1 to k21 the cap of 20 keeps k21 down to k2. 坚果 pushes out k2. The repeated k5
        // moves to the front instead of being added twice, leaving k5, 坚果, k21 … k6, k4, k3, with
        // k3 last.
        for (int i = 1; i <= 21; i++) {
            Screens.type(search, R.id.edit_search, "k" + i);
            Screens.tap(search, "搜索");
        }
        Screens.type(search, R.id.edit_search, "坚果");
        Screens.tap(search, "搜索");
        Screens.type(search, R.id.edit_search, "k5");
        Screens.tap(search, "搜索");
        // With the raw List.class, Gson reads the stored JSON strings as String elements.
        List<String> history = new Gson().fromJson(PrefsStore.getInstance().getString("search"), List.class);
        assertEquals(20, history.size());
        assertEquals("[k5, 坚果, k21, k20]", history.subList(0, 4).toString());
        assertEquals("k3", history.get(19));
        assertFalse(history.subList(1, 20).contains("k5"));

        // back on home, the search screen shows the history; a row fills the box
        search.finish();
        // Every search above started a results screen. Draining openStarted until null makes the
        // next Screens.next return the new search screen, not an old result.
        while (AppRunner.openStarted() != null) {
            // the results screens of the searches above
        }
        Screens.tap(main, "搜索商品");
        // The reopened search screen is awaited by k21, one of its history rows.
        search = Screens.next("k21");
        Screens.tap(search, "坚果");
        assertEquals("坚果", ((TextView) search.findViewById(R.id.edit_search)).getText().toString());
        Screens.tap(search, "搜索");
        Activity results = Screens.next("每日坚果礼盒");
        assertEquals("坚果", ((TextView) results.findViewById(R.id.text_search)).getText().toString());
        // Two products match 坚果.
        assertEquals(2, Screens.rows(results));

        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_main);
        list.scrollToPosition(19);
        AppRunner.pump(200);
        // Position 19 holds the oldest keyword. After its linear_delete is clicked the stored
        // history must be [] and the list empty, so this control clears every keyword, not only
        // that row.
        AppRunner.click(list.getLayoutManager().findViewByPosition(19).findViewById(R.id.linear_delete));
        AppRunner.pump(500);
        assertEquals("[]", PrefsStore.getInstance().getString("search"));
        assertEquals(0, Screens.rows(search));
    }

    /**
     * This reads the first laid-out child, so it gives the top product only while the list sits at
     * its top.
     */
    private static String firstProduct(Activity grid) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_main);
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString();
    }

    /**
     * Only laid-out children are read. The bracketed, comma-joined form matches List.toString so
     * it can be compared with a literal.
     */
    private static String productNames(Activity grid) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_main);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText());
        }
        return "[" + names + "]";
    }
}
