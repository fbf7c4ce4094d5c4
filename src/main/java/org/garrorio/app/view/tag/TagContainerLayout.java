/*
 * Lays out its tags in rows, each placed after the previous one with a fixed gap and wrapped to a
 * new row when it would pass the right padding edge. addTag builds each tag as a rounded TextView
 * colored from the style table and forwards clicks and long clicks to the listener. onMeasure and
 * onLayout walk the children with the same wrapping rule, the first to find the size and the
 * second to place them.
 */
package org.garrorio.app.view.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out left to right, wrapping onto new lines. Each tag is drawn in one of the styles
 * its callers pass:
 * 0 / 3 filter tag unchecked / checked, 1 / 2 tab selected / unselected,
 * 4 / 5 impression plain / checked.
 */
public class TagContainerLayout extends ViewGroup {

    private static final int RED = 0xFFE8383D;
    private static final int LIGHT_RED = 0xFFFDECEC;
    private static final int GREY_TEXT = 0xFF333333;
    private static final int GREY_LINE = 0xFFCCCCCC;
    private static final int GREY_FILL = 0xFFF2F2F2;

    // 每种样式的 {填充色, 边框色, 文字色}, 下标即样式
    private static final int[][] STYLES = {
            {Color.WHITE, GREY_LINE, GREY_TEXT},
            {RED, RED, Color.WHITE},
            {LIGHT_RED, LIGHT_RED, GREY_TEXT},
            {Color.WHITE, RED, RED},
            {GREY_FILL, GREY_FILL, GREY_TEXT},
            {RED, RED, Color.WHITE},
    };

    /**
     * 8dp, used both between tags in a row and between rows.
     */
    private final int spacing;
    private TagClickEvents.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnTagClickListener(TagClickEvents.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void removeAllTags() {
        // Clears every child, so positions reported for tags added afterwards start again from 0.
        removeAllViews();
    }

    public void addTag(final String text, int style) {
        // style indexes the table directly; any value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        int[] colors = STYLES[style];
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(14));
        background.setColor(colors[0]);
        background.setStroke(dp(1), colors[1]);

        final TextView tagView = new TextView(getContext());
        tagView.setText(text);
        tagView.setTextColor(colors[2]);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagView.setGravity(Gravity.CENTER);
        tagView.setSingleLine(true);
        tagView.setPadding(dp(12), dp(5), dp(12), dp(5));
        tagView.setBackground(background);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects the tag's current order
                    // among the children.
                    listener.onTagClick(indexOfChild(tagView), text);
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(indexOfChild(tagView), text);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        addView(tagView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no limit, so every tag goes on one row.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST caps a tag at the line width; its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 keeps at least one tag on every row, even one as wide as the line. Example: a
            // 300-pixel line, a spacing of 24 and tags 120 wide: after the first tag x is 144, the
            // second ends at 264 and fits, leaving x at 288, and the third would end at 408, so it
            // starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x already includes a trailing gap, so it is subtracted to get the width the row
            // actually uses.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last row's height here; earlier rows were added, each with a gap, when the walk
        // wrapped.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, so the rows match the measure pass whenever that width
        // equals the measured one.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
