/*
 * Walks a product's detail screen and the screens it opens, each reached through
 * Screens.productDetail, which taps 每日坚果礼盒 on the mall tab. Taps, dialogs and toasts go through
 * Screens and AppRunner. Favourite and cart changes are read back from ShopServer for the seed
 * user 13800000000, and opened screens are identified by their jump_type. text reads a TextView's
 * text by view id.
 */
package org.garrorio.app.control.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ShopServer;

/**
 * The product jobs from the mall tab: the detail with its spec, quantity, favourite, cart and buy
 * now; its description rows; the comments and the comment picture viewer.
 */
// Native graphics: the screens' windows count as shown, so the countdowns tick.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductJobsTest {

    @Test
    public void detailChoosesSpecAndQuantityAndFavouritesAddsToCartAndBuys() {
        // The first spec shows ¥89.00, a limit of 50 and 750g.
        Activity detail = Screens.productDetail();
        assertEquals("¥89.00", text(detail, R.id.text_price));
        assertEquals("50", text(detail, R.id.text_limit));
        assertEquals("750g", text(detail, R.id.text_nature));
        String countdown = Screens.countdown(detail);
        assertTrue(countdown, countdown.matches("6天23:\\d\\d:\\d\\d"));

        AppRunner.click(detail.findViewById(R.id.linear_nature));
        View spec = AppRunner.findText(Screens.dialog("1.5kg").getWindow().getDecorView(), "1.5kg");
        ListView specs = (ListView) spec.getParent();
        // performItemClick, given the row's index among the list's visible children, acts as a tap
        // on the 1.5kg row. The detail then reloads, awaited by its SP0002 text, at ¥159.00.
        specs.performItemClick(spec, specs.indexOfChild(spec), 0);
        Screens.waitFor(detail, "SP0002");
        assertEquals("¥159.00", text(detail, R.id.text_price));

        TextView number = (TextView) detail.findViewById(R.id.text_choose);
        // The quantity starts at 1. The minus is refused with a toast, and 21 plus clicks stop at
        // 20 with another toast.
        AppRunner.click(detail.findViewById(R.id.text_sub));
        assertEquals("1", number.getText().toString());
        assertEquals("该商品数量最小为1!", Screens.toast());
        for (int i = 0; i < 21; i++) {
            AppRunner.click(detail.findViewById(R.id.text_add));
        }
        assertEquals("20", number.getText().toString());
        assertEquals("该商品数量最多为20!", Screens.toast());

        // logged out, the favourite asks for the login first
        TextView collect = (TextView) detail.findViewById(R.id.text_collect);
        AppRunner.click(collect);
        // The first favourite tap opened the login screen. Screens.login logs the seed user in and
        // closes it, and the second tap does the favouriting.
        Screens.login();
        AppRunner.click(collect);
        AppRunner.pumpUntil("favourite", () -> "已收藏".equals(collect.getText().toString()), 20000);
        // The server's records must hold product id "2" among the favourites, and in the cart with
        // the quantity 20 after it.
        assertTrue(ShopServer.get().favourites("13800000000").contains("\"2\""));
        AppRunner.click(detail.findViewById(R.id.text_cart));
        AppRunner.pumpUntil("cart", () -> "加入购物车成功!".equals(Screens.toast()), 20000);
        assertTrue(ShopServer.get().cart("13800000000"), ShopServer.get().cart("13800000000").matches("(?s).*\"2\".*20.*"));

        AppRunner.click(detail.findViewById(R.id.text_buy));
        Activity confirm = AppRunner.openStarted();
        // Buy now starts screen 601, whose product_list JSON must carry num 20 and product_id 2.
        assertEquals(601, Screens.jumpType(confirm));
        String list = confirm.getIntent().getBundleExtra("jump_bundle").getString("product_list");
        assertTrue(list, list.contains("\"num\":20") && list.contains("\"product_id\":\"2\""));
    }

    @Test
    public void descriptionShowsTextAsTextAndPicturesAsPictures() {
        Activity detail = Screens.productDetail();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_main);
        // Row 2 of the detail list is the description.
        rows.scrollToPosition(2);
        Screens.waitFor(detail, "精选六种坚果, 每日一包, 营养均衡。");
        // The text and picture items are siblings in an inner RecyclerView reached through the
        // text view's grandparent. Item 1 must be an ImageView or a group whose first child is
        // one.
        RecyclerView intro = (RecyclerView) ((View) AppRunner.findText(Screens.root(detail), "精选六种坚果, 每日一包, 营养均衡。").getParent()).getParent();
        assertEquals(2, intro.getChildCount());
        View picture = intro.getChildAt(1);
        assertTrue(picture instanceof ImageView || ((android.view.ViewGroup) picture).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void commentsFilterByTabAndAPictureOpensTheViewerAtThatPicture() {
        Activity detail = Screens.productDetail();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_main);
        rows.scrollToPosition(1);
        AppRunner.pump(1000);
        // Row 1 of the detail list opens the comments screen (502), titled 全部 (3).
        AppRunner.click(rows.getLayoutManager().findViewByPosition(1));
        Activity comments = Screens.next("全部 (3)");
        assertEquals(502, Screens.jumpType(comments));
        Screens.waitFor(comments, "质量很好 (1)");
        Screens.waitFor(comments, "包装很好看, 送人合适。");

        // The tab text 有图  (1) contains two spaces and is matched exactly as shown.
        Screens.tap(comments, "有图  (1)");
        AppRunner.pumpUntil("the pictured comment alone", () -> Screens.rows(comments) == 3, 20000);
        RecyclerView pictures = (RecyclerView) comments.findViewById(R.id.recycler_comment);
        // The second picture of that comment opens the viewer (503) at that picture. Left is shown
        // and right hidden, so it is the last picture. One step left reaches the first, which
        // flips both arrows.
        AppRunner.click(pictures.getChildAt(1));
        Activity viewer = AppRunner.openStarted();
        assertEquals(503, Screens.jumpType(viewer));
        View left = viewer.findViewById(R.id.relative_left), right = viewer.findViewById(R.id.relative_right);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        AppRunner.click(left);
        AppRunner.pump(500);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
