/*
 * Draws and handles one month of a multi-month calendar as a custom View. setData turns a month
 * offset from CalendarData's start into a year and month. firstColumn, dayCount and rowCount
 * derive the grid from that month, and onMeasure, onDraw and onTouchEvent all use the same cell
 * arithmetic, so layout, drawing and hit testing agree. Each draw reads rangeDays, selectedDays,
 * invalidDays, busyDays, tags and displayTag from the shared CalendarData. A tap becomes a
 * CalendarDay for the listener, and no selection is stored here.
 */
package org.garrorio.app.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * One month of the calendar: a "yyyy年M月" header, the week-day names from Sunday, and the days
 * in rows of seven. The range being picked, the selected days and the busy or invalid days are
 * marked; a tap on a day goes to the DayClickListener.
 */
public class CalendarMonthView extends View {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int RED = 0xFFE8383D;
    private static final int LIGHT_RED = 0xFFFDECEC;
    private static final int TEXT = 0xFF333333;
    private static final int GREY = 0xFFBBBBBB;

    /**
     * Its colour changes for each item during onDraw, so every draw sets the colour before use.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Two bands of this height sit above the grid: the month title and the week-day names.
     */
    private final int headerHeight;
    private final int rowHeight;

    private CalendarData data;
    private DayClickListener dayClickListener;
    /**
     * Zero-based month as in java.util.Calendar; onDraw adds 1 for display.
     */
    private int year, month;

    /**
     * The styled attributes are not read: the month draws in the app's fixed colours.
     */
    public CalendarMonthView(Context context, TypedArray attributes, CalendarData data) {
        super(context);
        this.data = data;
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        headerHeight = (int) (40 * density);
        rowHeight = (int) (48 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * scaled);
        tagPaint.setTextAlign(Paint.Align.CENTER);
        tagPaint.setTextSize(10 * scaled);
    }

    public void setDayClickListener(DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /**
     * Shows the month that lies this many months after data's start month.
     */
    public void setData(CalendarData data, int month) {
        this.data = data;
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so only year, month and day 1 count.
        calendar.clear();
        // Calendar rolls month overflow into the year: start month 10 with offset 3 gives 13,
        // which becomes month 1 (February) of the next year.
        calendar.set(data.yearStart, data.monthStart + month, 1);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        // requestLayout because the row count can change between 4, 5 and 6; invalidate redraws
        // the content.
        requestLayout();
        invalidate();
    }

    private Calendar firstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    // 1号所在的列, 周日为0
    private int firstColumn() {
        // Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday,
        // matching WEEK_NAMES.
        return firstDay().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayCount() {
        return firstDay().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int rowCount() {
        // Ceiling division: a 31-day month whose first day falls in column 5 needs (5 + 31 + 6) /
        // 7 = 6 rows.
        return (firstColumn() + dayCount() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is both header bands plus the rows; resolveSize honours an exact or at-most
        // spec from the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(headerHeight * 2 + rowHeight * rowCount(), heightMeasureSpec));
    }

    private static boolean contains(List<CalendarDay> days, CalendarDay day) {
        // A null list counts as holding no day.
        return days != null && days.contains(day);
    }

    /**
     * Linear scan that returns the tag of the first entry equal to day.
     */
    private String tagOf(CalendarDay day) {
        if (data.tags != null) {
            for (CalendarDay tagged : data.tags) {
                if (tagged.equals(day)) {
                    return tagged.tag;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A float width lets seven cells span the whole view with no leftover remainder.
        float cellWidth = getWidth() / 7f;
        textPaint.setColor(TEXT);
        canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f, headerHeight * 0.65f, textPaint);
        for (int i = 0; i < 7; i++) {
            // Columns 0 and 6 are Sunday and Saturday, and both are drawn red.
            textPaint.setColor(i == 0 || i == 6 ? RED : TEXT);
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), headerHeight * 1.65f, textPaint);
        }
        CalendarRangeDays<CalendarDay> range = data.rangeDays;
        CalendarDay first = range == null ? null : range.getFirst();
        CalendarDay last = range == null ? null : range.getLast();
        int column = firstColumn();
        int dayCount = dayCount();
        for (int dayOfMonth = 1; dayOfMonth <= dayCount; dayOfMonth++) {
            // Cells count from the grid's top left: with the 1st in column 3, day 5 is cell 7,
            // which is row 1, column 0.
            int cell = column + dayOfMonth - 1;
            float left = cellWidth * (cell % 7);
            float top = headerHeight * 2 + rowHeight * (cell / 7);
            CalendarDay day = new CalendarDay(year, month, dayOfMonth);
            // Range ends and individually selected days look the same: a solid red fill with white
            // text.
            boolean end = day.equals(first) || day.equals(last) || contains(data.selectedDays, day);
            // Only days strictly between the ends count. If either end is null, no day is inside.
            boolean inside = first != null && last != null && day.after(first) && day.before(last);
            if (end || inside) {
                fillPaint.setColor(end ? RED : LIGHT_RED);
                // Inset by 2 px on each side so neighbouring fills leave a gap.
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + rowHeight - 2, fillPaint);
            }
            boolean unavailable = contains(data.invalidDays, day) || contains(data.busyDays, day);
            // Selection wins over availability, so a selected busy day still gets white text.
            textPaint.setColor(end ? Color.WHITE : unavailable ? GREY : TEXT);
            // The baseline sits at half the row height, which leaves room for the tag drawn at
            // 0.85.
            canvas.drawText(String.valueOf(dayOfMonth), left + cellWidth / 2, top + rowHeight * 0.5f, textPaint);
            String tag = data.displayTag ? tagOf(day) : null;
            if (tag != null) {
                tagPaint.setColor(end ? Color.WHITE : RED);
                canvas.drawText(tag, left + cellWidth / 2, top + rowHeight * 0.85f, tagPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN must be consumed, or the view receives no ACTION_UP for the gesture.
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        // A negative Y above the grid truncates toward zero to row 0, so the Y check below is what
        // rejects header taps.
        int row = (int) ((event.getY() - headerHeight * 2) / rowHeight);
        // The drawing formula in reverse: row 1, column 0 with the 1st in column 3 gives 7 + 0 - 3
        // + 1 = 5.
        int dayOfMonth = row * 7 + col - firstColumn() + 1;
        // Cells before the 1st or after the last day give out-of-range numbers and are ignored.
        // col is checked because a touch at the right edge can compute to 7.
        if (event.getY() >= headerHeight * 2 && col < 7 && dayOfMonth >= 1 && dayOfMonth <= dayCount() && dayClickListener != null) {
            dayClickListener.onDayClick(new CalendarDay(year, month, dayOfMonth));
        }
        // Consumes every ACTION_UP, even when no day was hit.
        return true;
    }
}
