/*
 * Shows content built by a subclass in a dialog window that is placed again on every show. The
 * first show() wraps the view from createView in a FrameLayout, and clicks on that layout cancel
 * the popup. placeWindow then sizes the window from the anchor's position on screen, or to the
 * full screen, and aligns the content inside it. initData runs next; then the window appears and
 * the show animation starts. dismiss() keeps the window up until the dismiss animation's duration
 * has passed.
 */
package org.garrorio.app.view.material.dialog.widget.popup.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Popup shown as a full-width dialog window. With an anchor view, gravity BOTTOM places the popup
 * under the anchor and TOP above it; without one the popup and its content take the whole screen. A tap outside the content cancels it when setCanceledOnTouchOutside allows.
 * The setters return the subclass so calls can be chained before show().
 */
public abstract class BasePopup<T extends BasePopup<T>> extends Dialog {

    protected Context context;

    private int gravity = Gravity.BOTTOM;
    private View anchorView;
    private boolean dimEnabled = true;
    /**
     * Set by backgroundColor so that any color, 0 included, gets applied; if it is never called,
     * the content keeps its own background.
     */
    private boolean hasBackground;
    private int backgroundColor;
    private Animation showAnim, dismissAnim;
    private boolean canceledOnTouchOutside = true;
    private boolean dismissing;

    private FrameLayout rootLayout;
    private View contentView;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds the popup's content; called once, on the first show().
     */
    public abstract View createView();

    /**
     * Called on every show(), after createView and the window's placement and before the popup
     * appears. Subclasses fill their views here.
     */
    public void initData() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast holds when a subclass passes itself as T, as the class bound expects; the
        // setters use it to return the subclass type for chaining.
        return (T) this;
    }

    public T gravity(int gravity) {
        this.gravity = gravity;
        return self();
    }

    public T anchorView(View anchorView) {
        this.anchorView = anchorView;
        return self();
    }

    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return self();
    }

    public T backgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        hasBackground = true;
        return self();
    }

    public T showAnim(Animation showAnim) {
        this.showAnim = showAnim;
        return self();
    }

    public T dismissAnim(Animation dismissAnim) {
        this.dismissAnim = dismissAnim;
        return self();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Stored here because, once shown, the root layout fills the window and its click handler
        // decides outside cancels.
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void show() {
        // contentView also serves as the built-once flag; later shows reuse the same views and
        // listener.
        if (contentView == null) {
            rootLayout = new FrameLayout(context);
            contentView = createView();
            // 内容自己消费点击, 点在内容以外才算外部
            contentView.setClickable(true);
            rootLayout.addView(contentView);
            // Clicks inside the clickable content stop there, so only clicks on the bare root land
            // here. Dialog.cancel() also calls dismiss(), so the dismiss animation plays.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canceledOnTouchOutside) {
                        cancel();
                    }
                }
            });
            setContentView(rootLayout);
        }
        // Runs on every show, so a moved anchor or changed gravity or dim setting takes effect.
        placeWindow();
        if (hasBackground) {
            contentView.setBackgroundColor(backgroundColor);
        }
        initData();
        super.show();
        // An animation with fill-after keeps its last frame; clearing it first drops whatever the
        // previous dismiss animation left on the content.
        contentView.clearAnimation();
        if (showAnim != null) {
            contentView.startAnimation(showAnim);
        }
    }

    private void placeWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets params.y count from the top of the screen, the same origin that getLocationOnScreen
        // uses.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int contentGravity = gravity;
        int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // Any gravity other than TOP takes the branch below the anchor.
            if (gravity == Gravity.TOP) {
                params.y = 0;
                // The window spans from the screen top down to the anchor's top, and the content
                // is bottom-aligned so it sits just above the anchor.
                params.height = location[1];
                contentGravity = Gravity.BOTTOM;
            } else {
                // Example: an anchor at screen y 300 that is 100 high, on a display 1920 pixels
                // tall, gives a window starting at y 400 and 1520 tall, with the content against
                // its top.
                params.y = location[1] + anchorView.getHeight();
                params.height = context.getResources().getDisplayMetrics().heightPixels - params.y;
                contentGravity = Gravity.TOP;
            }
        } else {
            // Without an anchor, the gravity field is passed through as the content gravity, but
            // the content fills the window anyway.
            params.y = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0.5f;
        } else {
            // Cleared explicitly because the flag would otherwise stay set from an earlier show
            // that had dimming on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                contentHeight, contentGravity));
    }

    /**
     * Plays the dismiss animation, if any, before the window goes.
     */
    @Override
    public void dismiss() {
        // Repeated calls while the animation runs are ignored, so the window goes only once.
        if (dismissing) {
            return;
        }
        // With no animation, or a window that is not showing, there is nothing to play.
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        contentView.startAnimation(dismissAnim);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                // Calls Dialog's dismiss directly; calling this class's dismiss again would start
                // the animation over.
                BasePopup.super.dismiss();
            }
        }, dismissAnim.getDuration());
    }
}
