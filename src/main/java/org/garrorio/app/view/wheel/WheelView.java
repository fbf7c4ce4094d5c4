/*
 * Draws a vertical number picker and turns vertical drags into item changes. Touch moves add
 * finger motion to scrollOffset; each whole row height of it becomes one setCurrentItem step, and
 * on release the rest snaps to the nearest item. setCurrentItem notifies the listeners and
 * redraws. onDraw reads currentItem and scrollOffset to place each row, so a partly dragged wheel
 * shows items between rows. Touch is ignored and no items are drawn until an adapter is set.
 */
package org.garrorio.app.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.view.wheel.adapter.NumericWheelAdapter;

/**
 * Vertical picker wheel: the current item sits in the middle row between two lines, and dragging
 * up or down moves it one item per row height. A cyclic wheel wraps around at its ends.
 */
public class WheelView extends View {

    /**
     * Sets the preferred height (five rows), and half of it in integer division (2) bounds the
     * draw loop, which adds one row beyond each edge.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height of 40 dp in pixels, for example 80 at density 2; it is the row spacing, the drag
     * distance per item and the unit of the preferred height.
     */
    private final int itemHeight;
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();

    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    /**
     * Positive when the finger moved down; after every move it stays below one row height in size,
     * and it is zero between gestures.
     */
    private float scrollOffset; // 拖动中未满一行的偏移

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        // Uses scaledDensity so the 18 sp text follows the user's font scale.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(density);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        // Also keeps the wrap below from taking a modulo by zero.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // The double modulo keeps negatives in range: with count 10, -1 gives (-1 + 10) % 10 =
            // 9 and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // Listeners hear only real changes, and they get the old value captured before the
        // assignment.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changedListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for five rows unless the parent's spec limits it; the width takes the
        // default size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The two lines lie half a row above and below the centre, framing the current item.
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // The ascent is negative, so half of descent plus ascent is the glyph centre's offset from
        // the baseline; subtracting it centres the text on y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        // Rows run from -3 to 3, so items sliding in from either edge during a drag are drawn too.
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = currentItem + row;
            // A cyclic wheel wraps every index; otherwise rows past either end stay empty. The
            // count > 0 check avoids a modulo by zero.
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The whole column moves with the drag: with itemHeight 80 and offset 30, row 1 is
            // drawn at centre + 110.
            float y = centerY + row * itemHeight + scrollOffset;
            // 离中间越远颜色越淡
            int alpha = Math.max(60, 255 - (int) (Math.abs(y - centerY) / itemHeight * 70));
            // Alpha falls by 70 per row of distance and stops at 60: one row gives 185, two rows
            // 115, and three rows 45, which is clamped to 60. It goes into the top byte over the
            // grey 0x333333.
            textPaint.setColor((alpha << 24) | 0x333333);
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Asks the parent not to take over the gesture, so a vertical drag stays with the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the move since the last event, so the offset is the total drag not yet
                // turned into item steps.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一行, 当前项移动一项; 到头时偏移不再增加
                while (Math.abs(scrollOffset) >= itemHeight) {
                    // A downward drag (positive offset) moves to the previous item, and an upward
                    // drag moves to the next.
                    int step = scrollOffset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    // A non-cyclic wheel at its end keeps the same item, so the offset is dropped
                    // and the loop stops; without this the loop would never end.
                    if (before == currentItem) {
                        scrollOffset = 0;
                        break;
                    }
                    // Takes one row off the offset: with itemHeight 80, an offset of 90 steps back
                    // one item and leaves 10.
                    scrollOffset += step * itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手时停在最近的一项
                if (Math.abs(scrollOffset) > itemHeight / 2f) {
                    // Past half a row, release moves one more item: with itemHeight 80, an offset
                    // of -50 moves to the next item and 30 would not.
                    setCurrentItem(currentItem + (scrollOffset > 0 ? -1 : 1));
                }
                // Cleared after any snap, so the next gesture and the redraw start from the row
                // grid.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }
}
