/*
 * Checks that a banner whose holder creator returns one shared holder still fills each live page
 * with its own item. It also checks that setcurrentitem reports the given positions to the
 * page-change listener. SharedHolder keeps only the last view it created and writes every updateUI
 * into that view, the pattern this test guards against. Looping is turned on before setPages and
 * off after it, and the main looper is idled after each step so the pager can lay out and settle.
 */
package org.garrorio.app.view.convenientbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.garrorio.app.view.convenientbanner.holder.CBViewHolderCreator;
import org.garrorio.app.view.convenientbanner.holder.Holder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvenientBannerTest {

    /**
     * Like the app's holders: one instance for all pages, filling the view it created last.
     */
    static class SharedHolder implements Holder<String> {
        /**
         * Holds only the view from the latest createView; updateUI writes into it whatever
         * position it is called for.
         */
        private TextView view;

        @Override
        public View createView(Context context) {
            view = new TextView(context);
            return view;
        }

        @Override
        public void updateUI(Context context, int position, String data) {
            // The "position:item" text, such as "2:c", lets the assertions tell which item filled
            // which page.
            view.setText(position + ":" + data);
        }
    }

    @Test
    public void pagesShowTheirOwnItemAndPagingReportsRealPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ConvenientBanner<String> banner = new ConvenientBanner<String>(activity);
        activity.setContentView(banner);
        final SharedHolder holder = new SharedHolder();
        final List<Integer> selected = new ArrayList<Integer>();

        // the order CommentImageFragment uses
        banner.setCanLoop(true);
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public SharedHolder createHolder() {
                // The same instance for every call, so all pages share one holder.
                return holder;
            }
        }, Arrays.asList("a", "b", "c", "d"));
        // With looping off after the pages exist, the listener is expected to see the item indexes
        // 2 and 3 themselves.
        banner.setCanLoop(false);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Lets the pager lay out and create its first pages before paging starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Idling after each move lets that selection settle before the next one starts.
        banner.setcurrentitem(2);
        shadowOf(Looper.getMainLooper()).idle();
        banner.setcurrentitem(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(2, 3), selected);
        // The banner's first child is taken as the pager; its children are the page views it keeps
        // alive.
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(((TextView) pager.getChildAt(i)).getText().toString());
        }
        // every live page was filled with its own item, not only the last one created
        assertTrue(shown.toString(), shown.contains("2:c") && shown.contains("3:d"));
        // An empty page would mean its updateUI was written into another page's view.
        for (String text : shown) {
            assertTrue(shown.toString(), text.length() > 0);
        }
    }
}
