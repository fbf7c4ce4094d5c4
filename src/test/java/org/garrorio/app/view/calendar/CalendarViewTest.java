/*
 * Checks under Robolectric that, in range mode, a tap on one day and then a tap on a later day of
 * the first drawn month reach the select listener in two steps. The first tap reports a single
 * day. The second reports every day from the first to the second, both included. tapDay finds a
 * day's cell from the weekday of the first of January 2030 and a fixed dp layout, then sends a
 * touch down and up at the cell's centre.
 */
package org.garrorio.app.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /**
     * Taps the cell of the given day of January 2030, drawn as the first month.
     */
    private static void tapDay(View month, int day) {
        // clear() empties every field, so the time and the other fields of "now" cannot change the
        // weekday worked out from the date set next.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2030, Calendar.JANUARY, 1);
        // The 1st falls on a Tuesday, so DAY_OF_WEEK is 3 and the offset from Sunday is 2; day 10
        // gives cell 2 + 9 = 11 (column 4, row 1) and day 13 gives cell 14 (column 0, row 2).
        int cell = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float density = month.getResources().getDisplayMetrics().density;
        // a 40dp month header and a 40dp week-day row, then 48dp rows
        float x = month.getWidth() / 7f * (cell % 7 + 0.5f);
        // Below the 80dp of headers, half a row into the cell's row; for cell 11 this is 80 + 48 *
        // 1.5 = 152dp, scaled by density.
        float y = 80 * density + 48 * density * (cell / 7 + 0.5f);
        long down = SystemClock.uptimeMillis();
        // The down and the up share the same point and are 50ms apart, so the view gets a tap with
        // no movement.
        month.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void twoTapsSelectTheRangeBetweenThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendarView = new CalendarView(activity);
        activity.setContentView(calendarView);
        // Two months from January 2030 in range mode; the four-day range tapped below lies between
        // leastDaysNum 1 and mostDaysNum 10.
        CalendarData data = new CalendarData();
        data.isClickable = true;
        data.yearStart = 2030;
        data.monthStart = Calendar.JANUARY;
        data.monthCount = 2;
        data.mostDaysNum = 10;
        data.leastDaysNum = 1;
        data.type = CalendarData.TYPE.TYPE_RANGE;
        // Collects the callbacks in the order they arrive, so the assertion checks both their
        // order and their content.
        final List<String> events = new ArrayList<String>();
        calendarView.setCalendarData(data, new CalendarSelectListener() {
            @Override
            public void onRangeSelected(List<CalendarDay> selectDaters) {
                events.add("range " + selectDaters);
            }

            @Override
            public void onDaySelected(CalendarDay newDay) {
                events.add("day " + newDay);
            }

            @Override
            public void onDayRejected(CalendarDay otherDay, String message) {
                // A rejection would add its own entry to the list and make the assertion fail.
                events.add("rejected " + message);
            }
        });
        // Runs the work posted to the main looper, so the months are laid out and tapDay reads a
        // real width.
        shadowOf(Looper.getMainLooper()).idle();

        tapDay(calendarView.getChildAt(0), 10);
        shadowOf(Looper.getMainLooper()).idle();
        tapDay(calendarView.getChildAt(0), 13);

        // The day callback comes from the first tap and the range from the second, listed in
        // ascending order with both ends.
        assertEquals("[day 2030-1-10, range [2030-1-10, 2030-1-11, 2030-1-12, 2030-1-13]]", events.toString());
    }
}
