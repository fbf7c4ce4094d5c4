package org.garrorio.app;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.io.File;

import org.garrorio.app.control.activity.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: the shop server stand-in is started, MyApplication
 * and the launcher ActivityMain are created as Android creates them, the first run's guide is
 * gone through, the update check runs, then home with the mall tab filled from the server. Prints
 * what the screen shows and writes a screenshot to target/start.png. No test: the plain test run leaves it out (README: start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final ActivityMain main = AppRunner.launchFirstRun();
        // A first run shows the four guide pages: the user taps 继续 on each. Nothing draws the
        // screen here, so the page turn's scroll is stepped as each frame would.
        final ViewPager pager = main.findViewById(R.id.pager_main);
        for (int page = 1; page <= 4; page++) {
            final int left = (page - 1) * pager.getWidth();
            AppRunner.pumpUntil("guide page " + page, () -> {
                pager.computeScroll();
                return pager.getScrollX() == left;
            }, 10000);
            System.out.println("== guide " + page + ": " + AppRunner.texts(main.getWindow().getDecorView()));
            AppRunner.click(shownText(main.getWindow().getDecorView(), "继续"));
            AppRunner.pump(500);
        }
        AppRunner.pumpUntil("the home screen's mall", () -> AppRunner.findText(main.getWindow().getDecorView(), "首页") != null
                && AppRunner.texts(main.getWindow().getDecorView()).size() > 8, 30000);
        AppRunner.pump(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== home: " + AppRunner.texts(screen));
        File shot = new File("target/start.png");
        AppRunner.screenshot(main, shot);
        System.out.println("== screenshot: " + shot.getAbsolutePath());
    }

    /** The text view with that text which is on screen (the guide keeps its neighbour pages off screen). */
    private static View shownText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE || !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        return root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) ? root : null;
    }
}
