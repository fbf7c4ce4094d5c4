package org.garrorio.app;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.garrorio.app.control.activity.ActivityMain;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: the shop server stand-in is started, MyApplication
 * and the launcher ActivityMain are created as Android creates them, the welcome screen runs, then
 * home with the mall tab filled from the server. Prints what the screen shows and writes a
 * screenshot to target/start.png. No test: the plain test run leaves it out (README: start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final ActivityMain main = AppRunner.launch();
        System.out.println("== welcome: " + AppRunner.texts(main.getWindow().getDecorView()));
        AppRunner.pumpUntil("the home screen's mall", () -> AppRunner.findText(main.getWindow().getDecorView(), "首页") != null
                && AppRunner.texts(main.getWindow().getDecorView()).size() > 8, 30000);
        AppRunner.pump(3000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== home: " + AppRunner.texts(screen));
        File shot = new File("target/start.png");
        AppRunner.screenshot(main, shot);
        System.out.println("== screenshot: " + shot.getAbsolutePath());
    }
}
