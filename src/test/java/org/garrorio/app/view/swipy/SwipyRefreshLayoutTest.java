/*
 * Checks pull-to-refresh at both ends of a 30-row list. A pull down at the top reports TOP, and a
 * pull up reports BOTTOM only once the list is scrolled to its end; at the top, a pull up only
 * scrolls the list. Restricting the direction to TOP, or disabling the layout, stops the other
 * pulls from refreshing. setUp builds the layout and list and a listener that records each
 * direction. The drag helper sends a stepped gesture and then idles the main looper.
 */
package org.garrorio.app.view.swipy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipyRefreshLayoutTest {

    private SwipyRefreshLayout layout;
    private RecyclerView list;
    /**
     * Directions in the order they were reported; JUnit makes a new test instance, and so a new
     * list, for each test method.
     */
    private final List<SwipyRefreshLayoutDirection> refreshes = new ArrayList<SwipyRefreshLayoutDirection>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipyRefreshLayout(activity);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // 30 rows of 100px make 3000px, so the list is taller than the layout and can
                // scroll, which the tests rely on.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        layout.addView(list);
        layout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        layout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                refreshes.add(direction);
                // Ends the refresh at once, so the layout is not left refreshing when the next
                // drag starts.
                layout.setRefreshing(false);
            }
        });
        activity.setContentView(layout);
        // Measures and lays out the views, so the tests read a real layout height.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags a finger from fromY to toY in steps, then lifts it.
     */
    private void drag(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, each a tenth of the way, 10ms apart; for fromY 100 and toY 300 the moves go
        // to 120, 140 and on up to 300.
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
        // Runs the posted work, such as the refresh callback, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollListToEnd() {
        // Position 29 is the last of the 30 rows.
        list.scrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullAtEitherEndOfTheListReportsThatEnd() {
        // A quarter and three quarters of the height, so each drag covers half of it.
        float top = layout.getHeight() / 4f;
        float bottom = layout.getHeight() * 3 / 4f;

        drag(top, bottom);
        assertEquals(1, refreshes.size());
        assertEquals(SwipyRefreshLayoutDirection.TOP, refreshes.get(0));

        // at the top, a pull up scrolls the list instead
        drag(bottom, top);
        assertEquals(1, refreshes.size());
        // -1 asks about scrolling up, which is possible only once the list has left its first row.
        assertTrue(list.canScrollVertically(-1));

        scrollListToEnd();
        drag(bottom, top);
        assertEquals(2, refreshes.size());
        assertEquals(SwipyRefreshLayoutDirection.BOTTOM, refreshes.get(1));
    }

    @Test
    public void pullsTheDirectionOrDisablingForbidsDoNothing() {
        float top = layout.getHeight() / 4f;
        float bottom = layout.getHeight() * 3 / 4f;

        scrollListToEnd();
        // Allows only the top pull, so the pull up at the end of the list is ignored.
        layout.setDirection(SwipyRefreshLayoutDirection.TOP);
        drag(bottom, top);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Disabled with the list back at its top, so the pull down that would give TOP is ignored
        // too.
        layout.setEnabled(false);
        drag(top, bottom);

        assertTrue(refreshes.isEmpty());
    }
}
