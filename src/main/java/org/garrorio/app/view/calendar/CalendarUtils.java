package org.garrorio.app.view.calendar;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Day counting for the calendar.
 */
public class CalendarUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Days from first to last counting both ends, so the same day gives 1 and the next day 2.
     */
    public static int daysBetween(CalendarDay first, CalendarDay last) {
        return (int) (epochDay(last) - epochDay(first)) + 1;
    }

    /**
     * Whether a day of the list lies between first and last, both ends included. A null list
     * holds no day.
     */
    public static boolean containsDayInRange(CalendarDay first, CalendarDay last, List<CalendarDay> days) {
        if (days == null) {
            return false;
        }
        for (CalendarDay day : days) {
            if (!day.before(first) && !day.after(last)) {
                return true;
            }
        }
        return false;
    }

    // 按UTC计算, 夏令时不影响天数
    private static long epochDay(CalendarDay day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(day.year, day.month, day.day);
        return calendar.getTimeInMillis() / DAY_MILLIS;
    }
}
