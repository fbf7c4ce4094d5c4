/*
 * Watches vertical drags over its scrolling child and turns an overscroll at either end into a
 * refresh. onInterceptTouchEvent takes the gesture once a drag passes the touch slop toward an end
 * the child cannot scroll further and the direction setting allows. onTouchEvent then tracks the
 * pull, slides the spinner by up to half the trigger distance, and on release decides whether to
 * refresh. refreshing, pulling and shownAt are shared by touch handling, setRefreshing and
 * onLayout, which places the spinner at the last pulled end. While refreshing, no pull can start
 * and touches go to the child.
 */
package org.garrorio.app.view.swipy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container for one scrolling child. A pull down while the child cannot scroll
 * up reports TOP, a pull up while it cannot scroll down reports BOTTOM, each only when
 * setDirection allows it. The spinner shows at the pulled end until setRefreshing(false).
 */
public class SwipyRefreshLayout extends ViewGroup {

    /**
     * Told once per pull that went far enough, with the end that was pulled.
     */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int spinnerSize;
    private final int triggerDistance;

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;
    private SwipyRefreshLayoutDirection pulling; // 当前拖动的方向, 未拖动时为null
    /**
     * Outlives the pull, so the spinner stays at the pulled end while refreshing; starts at TOP.
     */
    private SwipyRefreshLayoutDirection shownAt = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    /**
     * Positive when moving toward the pulled end, measured from where the pull began.
     */
    private float pullDistance;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pixel sizes from 40dp and 64dp; at density 3 these are 120 and 192.
        spinnerSize = (int) (40 * density);
        triggerDistance = (int) (64 * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Ends any pull in progress and removes the drag offset, so the spinner rests at its
        // laid-out place or is hidden.
        pulling = null;
        spinner.setTranslationY(0);
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // 布局里的列表在转圈之后加入, 转圈要画在它上面
        spinner.bringToFront();
        // The new layout pass moves the spinner to shownAt.
        requestLayout();
    }

    /**
     * The scrolling child: the one child that is not the spinner.
     */
    private View getTarget() {
        // bringToFront moves the spinner to the last index, so it is found by reference rather
        // than by position; if several other children exist, the first one is used.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean allows(SwipyRefreshLayoutDirection end) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == end;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View target = getTarget();
        if (target != null) {
            // The child fills the area inside the padding exactly, and the spinner gets a square
            // of spinnerSize.
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        spinner.measure(MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        }
        // Centered across the full width, not the padded width.
        int left = (r - l - spinnerSize) / 2;
        // 顶部刷新时转圈在上方, 底部加载时在下方
        int top = shownAt == SwipyRefreshLayoutDirection.BOTTOM ? b - t - spinnerSize - spinnerSize / 2 : spinnerSize / 2;
        // Half a spinner from the edge: with a 120-pixel spinner in a layout 1000 pixels high,
        // BOTTOM gives 820 to 940 and TOP gives 60 to 180.
        spinner.layout(left, top, left + spinnerSize, top + spinnerSize);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // No pull can start while refreshing or without a child, so the child keeps the touches.
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) is false once the child is at its top, so a downward
                // drag there starts a TOP pull; BOTTOM mirrors this with 1 at the child's end.
                if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !target.canScrollVertically(-1)) {
                    startPull(SwipyRefreshLayoutDirection.TOP, ev.getY());
                } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !target.canScrollVertically(1)) {
                    startPull(SwipyRefreshLayoutDirection.BOTTOM, ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child.
        return pulling != null;
    }

    private void startPull(SwipyRefreshLayoutDirection end, float y) {
        pulling = end;
        shownAt = end;
        // Restarting from the current y means the slop already dragged does not count toward
        // pullDistance.
        downY = y;
        pullDistance = 0;
        spinner.setVisibility(View.VISIBLE);
        spinner.bringToFront();
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子视图不处理的按下也要收下, 才能收到之后的拖动
                downY = ev.getY();
                // Accepting the down here is what lets this view receive the later moves of a
                // gesture that no child consumed.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    // Runs the same slop and end checks for gestures that arrive here directly
                    // rather than through interception.
                    onInterceptTouchEvent(ev);
                }
                if (pulling != null) {
                    pullDistance = pulling == SwipyRefreshLayoutDirection.TOP ? ev.getY() - downY : downY - ev.getY();
                    // Half the pull, capped at half the trigger distance: with a trigger of 192, a
                    // 100-pixel pull shifts the spinner 50 and a 300-pixel pull shifts it 96; a
                    // drag back past the start gives 0.
                    float shift = Math.max(0, Math.min(pullDistance, triggerDistance)) / 2;
                    // Positive for TOP and negative for BOTTOM, so the spinner always moves inward
                    // from its end.
                    spinner.setTranslationY(pulling == SwipyRefreshLayoutDirection.TOP ? shift : -shift);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saved first because setRefreshing clears pulling.
                SwipyRefreshLayoutDirection end = pulling;
                // Only a release can trigger; a cancel or a short pull ends in
                // setRefreshing(false), which hides the spinner.
                boolean far = end != null && pullDistance >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP;
                setRefreshing(far);
                if (far && listener != null) {
                    // The listener runs after refreshing is set, so the spinner is already
                    // spinning; only setRefreshing(false) ends it.
                    listener.onRefresh(end);
                }
                return true;
            default:
                return true;
        }
    }
}
