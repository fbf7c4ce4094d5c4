/*
 * Checks that the date picker dialog, opened on a leap day, moves the day back to the last day of
 * February when the year wheel is turned to a year without one. The test finds views by their
 * shown text, drives the year wheel with synthetic touch events, then presses confirm and reads
 * what the listener got.
 */
package org.garrorio.app.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.view.wheel.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperDatePickerTest {

    /**
     * Depth-first search from the given view: the first TextView whose whole text equals the given
     * text wins, and null comes back when nothing in the tree matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drags the wheel up by the given distance, which turns it on to later items.
     */
    private static void dragUp(WheelView wheel, float distance) {
        // The events share one down time and step 10 ms apart, each of the five moves adding a
        // fifth of the distance, so for 40 px the finger passes 8, 16, 24, 32 and 40 px above the
        // middle before lifting there.
        long down = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - distance * i / 5, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    @Test
    public void turningTheYearOffALeapYearGivesTheLastDayOfFebruary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<String>();

        DialogHelper.showDatePickerDialog(activity, "请选择生日", "2000-02-29", new TextResultListener() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        });
        // The dialog is shown through the main looper, so its pending tasks are run before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        WheelView year = (WheelView) content.findViewById(R.id.wheel_first);

        // one row (40dp) up: 2000 -> 2001, where February has 28 days
        dragUp(year, 40 * activity.getResources().getDisplayMetrics().density);
        findText(content, "确定").performClick();

        // The listener adds every result it gets, so this also checks that confirming calls it
        // exactly once.
        assertEquals("[2001-02-28]", results.toString());
    }
}
