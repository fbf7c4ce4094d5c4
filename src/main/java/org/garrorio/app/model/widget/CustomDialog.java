/*
 * A dialog whose layout is built in code: a white rounded vertical panel holding a title, a
 * message, a frame for caller content and a right-aligned button row. The message and both buttons
 * start hidden; setMessage and the button setters reveal them, and show(boolean) decides whether
 * the row appears at all. setContentView is redirected into the frame so the surrounding parts
 * survive. The window background is made transparent so only the rounded panel shows.
 */
package org.garrorio.app.model.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog frame: a title, an optional message, the caller's content view, and up to two
 * buttons (negative on the left, positive on the right). The loading style shows no buttons.
 */
public class CustomDialog extends Dialog {

    /**
     * Text colour of the positive button.
     */
    private static final int RED = 0xFFE8383D;

    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentLayout;
    private final LinearLayout buttonLayout;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public CustomDialog(Activity activity) {
        super(activity);
        // Has to come before any content is set, which is why it runs first and
        // super.setContentView runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, truncated: at density 3 this is 48, and the halves used below are 24.
        int padding = (int) (16 * density);

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        // The rounding is drawn on the panel itself. The window background is cleared further down
        // so the default frame does not show around it.
        rootLayout.setBackground(background);

        titleView = new TextView(activity);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setPadding(padding, padding, padding, padding / 2);
        // Unlike the message, the title starts visible and hides only when setTitle receives empty
        // text.
        rootLayout.addView(titleView);

        messageView = new TextView(activity);
        messageView.setTextColor(0xFF666666);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(padding, padding / 2, padding, padding / 2);
        messageView.setVisibility(View.GONE);
        rootLayout.addView(messageView);

        contentLayout = new FrameLayout(activity);
        rootLayout.addView(contentLayout);

        buttonLayout = new LinearLayout(activity);
        // END gravity pushes both buttons right. The negative button is added first, so it sits to
        // the left of the positive one.
        buttonLayout.setGravity(Gravity.END);
        buttonLayout.setPadding(padding / 2, 0, padding / 2, padding / 2);
        negativeButton = createButton(activity, 0xFF666666, padding);
        positiveButton = createButton(activity, RED, padding);
        buttonLayout.addView(negativeButton);
        buttonLayout.addView(positiveButton);
        rootLayout.addView(buttonLayout);

        // Calls super because this class's own setContentView only fills the content frame.
        super.setContentView(rootLayout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView createButton(Activity activity, int color, int padding) {
        TextView button = new TextView(activity);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        // Each button stays hidden until a setter gives it text, so calling a single setter shows
        // a single button.
        button.setVisibility(View.GONE);
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        // With FEATURE_NO_TITLE the window has no title bar, so the text goes into titleView. Null
        // or empty text hides that view.
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the view between the message and the buttons; the title and buttons stay.
     */
    @Override
    public void setContentView(View view) {
        // Replaces earlier content, so calling this twice keeps only the last view.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Nothing here dismisses the dialog on click; that is left to the listener.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The loading style hides the buttons and lets the content stand alone.
     */
    public void show(boolean loadingStyle) {
        // The row's visibility is set on every call, so a loading show followed by a normal show
        // brings the buttons back.
        buttonLayout.setVisibility(loadingStyle ? View.GONE : View.VISIBLE);
        show();
    }
}
