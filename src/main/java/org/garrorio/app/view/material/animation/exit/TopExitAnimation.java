package org.garrorio.app.view.material.animation.exit;

import android.view.animation.TranslateAnimation;

/**
 * 弹窗向上方滑出: a vertical slide over the popup's own height.
 */
public class TopExitAnimation extends TranslateAnimation {

    public TopExitAnimation() {
        super(RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, -1);
        setDuration(200);
        setFillAfter(true);
    }
}
