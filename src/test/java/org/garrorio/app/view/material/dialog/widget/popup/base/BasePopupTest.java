/*
 * Checks a popup anchored below a view. With bottom gravity its window y is the anchor's screen
 * top plus the anchor's 50px height, and initData runs once on show. A click on the area around
 * the content calls dismiss at once. The popup still shows until its exit animation has run, which
 * takes less than 300ms of main-looper time.
 */
package org.garrorio.app.view.material.dialog.widget.popup.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garrorio.app.view.material.animation.enter.TopEnterAnimation;
import org.garrorio.app.view.material.animation.exit.TopExitAnimation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BasePopupTest {

    /**
     * Shaped like the sort dialog: fills its rows on each show, cleans up in dismiss.
     */
    static class MenuPopup extends BasePopup<MenuPopup> {
        /**
         * Kept so the test can reach the parent that surrounds the content.
         */
        View content;
        /**
         * Count the calls of initData and dismiss.
         */
        int filled, closed;

        MenuPopup(Context context) {
            super(context);
        }

        @Override
        public View createView() {
            // Uses the context field inherited from BasePopup.
            content = new TextView(context);
            return content;
        }

        @Override
        public void initData() {
            super.initData();
            filled++;
        }

        @Override
        public void dismiss() {
            // Counted when dismiss is called, while the window itself closes only after the exit
            // animation.
            super.dismiss();
            closed++;
        }
    }

    @Test
    public void showsUnderItsAnchorAndATapOutsideClosesItAfterTheAnimation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        View bar = new View(activity);
        // A bar 50px high at the top of a vertical layout; its bottom edge is where the popup is
        // expected.
        screen.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        activity.setContentView(screen);
        // Lays the bar out, so it has a location on screen.
        shadowOf(Looper.getMainLooper()).idle();

        MenuPopup popup = new MenuPopup(activity);
        // The click on the outside area closes the popup only because of this setting.
        popup.setCanceledOnTouchOutside(true);
        popup.gravity(Gravity.BOTTOM)
                .anchorView(bar)
                .dimEnabled(true)
                .showAnim(new TopEnterAnimation())
                .dismissAnim(new TopExitAnimation())
                .show();
        shadowOf(Looper.getMainLooper()).idle();

        int[] location = new int[2];
        bar.getLocationOnScreen(location);
        assertTrue(popup.isShowing());
        assertEquals(1, popup.filled);
        // Expected y is the bar's top on screen plus its 50px height, right under its bottom edge.
        assertEquals(location[1] + 50, popup.getWindow().getAttributes().y);

        // the area around the content is the outside
        ((View) popup.content.getParent()).performClick();
        assertEquals(1, popup.closed);
        // Still showing straight after dismiss, because the exit animation has not yet run.
        assertTrue(popup.isShowing());
        // Advancing the clock by 300ms lets the exit animation end and the window close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(popup.isShowing());
    }
}
