package org.garrorio.app.control;

import android.app.Activity;
import android.widget.EditText;

import com.tordanor.shop.R;

import org.garrorio.app.AppRunner;

/**
 * Steps the photo and message tests share: the seed user logs in from the home screen.
 */
public final class SessionSteps {

    private SessionSteps() {
    }

    /** Taps the mine tab, which asks for a login, and logs in as 13800000000 / 123456. */
    public static void logIn(Activity main) {
        AppRunner.click(AppRunner.findText(main.getWindow().getDecorView(), "我的"));
        final Activity login = AppRunner.openStarted();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        AppRunner.click(login.findViewById(R.id.text_login));
        AppRunner.pumpUntil("login", login::isFinishing, 20000);
    }
}
