/*
 * Drives the review flow end to end. It logs in through the login screen the mine tab opens, opens
 * the order list for orders waiting for a review, and reviews the first product with a tag, a
 * rating, text and two photos, then the second product with text only. The checks cover the stored
 * comment (content, uploaded image URLs, rating 4), the products screen marking the first product
 * reviewed, and that screen closing once both are done. They also cover order "2" on the server
 * becoming "5" and the order dropping out of the list.
 */
package org.garrorio.app.control.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.RatingBar;

import com.tordanor.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Reviews of an order to review, from the mine tab's 待评价 entry to a finished order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewJobTest {

    /** Two real photos on disk, handed on as the photo picker hands them (refresh 503). */
    private static void pickPhotos() throws Exception {
        List<ImageInfo> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8x8 bitmap compressed to PNG gives the upload real image bytes;
                // try-with-resources closes the stream before the app reads the file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageInfo image = new ImageInfo();
            image.setUri("file://" + file.getAbsolutePath());
            images.add(image);
        }
        RefreshBroadcaster.refreshImageList(images);
        // The pump lets the open review screen receive the broadcast and add the photos before the
        // test submits.
        AppRunner.pump(500);
    }

    @Test
    public void reviewBothProducts() throws Exception {
        ActivityMain main = Shop.home();
        // logged out, the mine tab opens the login screen
        AppRunner.click(main.findViewById(R.id.text_tab_mine));
        // Shop.next waits for the screen the tab click started, here the login screen.
        Activity login = Shop.next();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(Shop.PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        Shop.tap(login, "登录");
        // The login screen finishes itself once the login succeeds, so its finishing marks the end
        // of the login.
        AppRunner.pumpUntil("logged in", () -> login.isFinishing(), 10000);
        Activity list = OrderJobTest.orders(main, R.id.linear_wait_comment);
        Shop.tap(list, "评价");
        Activity products = Shop.next();
        // tapIn finds the row by its product name, so the comment button of the right product is
        // clicked whatever order the rows come in.
        Shop.tapIn(Shop.screen(products), "黄油曲奇 400g", R.id.text_comment);
        Activity review = Shop.next();
        Shop.tap(review, "质量很好");
        ((RatingBar) review.findViewById(R.id.rating_main)).setRating(4);
        ((EditText) review.findViewById(R.id.edit_content)).setText("很好吃");
        pickPhotos();
        Shop.tap(review, "提交评价");
        // The review screen finishes only after the server has accepted the review.
        AppRunner.pumpUntil("the review sent", () -> review.isFinishing(), 10000);
        assertEquals("感谢您的评价!", Shop.toast());
        String comments = Shop.server().comments("3");
        // Two URLs each ending in .png and separated by a comma prove that both photos were
        // uploaded; the rating closes the JSON object.
        assertTrue(comments, comments.contains("\"content\":\"很好吃\",\"reply\":\"\",\"imageList\":[\"http://test.shop.example/upload/")
                && comments.contains(".png\",\"http://test.shop.example/upload/") && comments.contains("\"rating\":4}"));
        // The products screen stays open after one review and marks that product 已评价, so this
        // waits before reviewing the second product.
        Shop.waitText(products, "已评价");
        Shop.tapIn(Shop.screen(products), "纯棉毛巾三条装", R.id.text_comment);
        Activity second = Shop.next();
        ((EditText) second.findViewById(R.id.edit_content)).setText("柔软");
        Shop.tap(second, "提交评价");
        // The second review has no rating or photos. Once every product has a review, the products
        // screen finishes itself.
        AppRunner.pumpUntil("all reviewed", () -> products.isFinishing(), 10000);
        assertEquals("5", Shop.server().orderStatus("2"));
        // The list refreshes asynchronously, so this polls until its row no longer offers 评价.
        AppRunner.pumpUntil("the list dropping it", () -> AppRunner.findText(Shop.screen(list), "评价") == null, 10000);
    }
}
