package org.garrorio.app.view.material.animation.enter;

import android.view.animation.TranslateAnimation;

/**
 * 弹窗从下方滑入: a vertical slide over the popup's own height.
 */
public class BottomEnterAnimation extends TranslateAnimation {

    public BottomEnterAnimation() {
        super(RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 1, RELATIVE_TO_SELF, 0);
        setDuration(200);
        setFillAfter(true);
    }
}
