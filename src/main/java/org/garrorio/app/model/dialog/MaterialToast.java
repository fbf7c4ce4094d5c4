/*
 * Creates one toast with a custom title-and-message layout and keeps it in static fields. The
 * first makeToast call builds it from the application context with the given duration. Each later
 * call only replaces the message text and returns the same instance, so the context and duration
 * passed on later calls are ignored.
 */
package org.garrorio.app.model.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanor.shop.R;

import org.garrorio.app.model.util.ColorUtil;

/**
 * 吐司弹出消息框(MD风格)
 */
public class MaterialToast extends Toast {

	private static Toast cachedToast;
	
	private static View toastView;
	
	private static TextView titleView;
	
	private static TextView messageView;
	
	protected MaterialToast() {
		super(null);
	}
	
	/**
	 * 生成Toast，单例模式
	 */
	public static Toast makeToast(Context context, CharSequence text, int duration) {
		
		// The title stays the "提示" set when the toast was first built.
		if (cachedToast != null) {
			messageView.setText(text);
			return cachedToast;
		}
		// The application's context, so the kept toast holds no activity.
		context = context.getApplicationContext();
		cachedToast = new Toast(context);
		toastView = LayoutInflater.from(context).inflate(R.layout.dialog_material, null);
		titleView = (TextView) toastView.findViewById(R.id.title);
		messageView = (TextView) toastView.findViewById(R.id.message);
		cachedToast.setView(toastView);
		// The toast is centered, then shifted 160dp vertically.
		cachedToast.setGravity(Gravity.CENTER, 0, ColorUtil.dpToPx(160));
		cachedToast.setDuration(duration);
		titleView.setText("提示");
		messageView.setText(text);
		return cachedToast;
	}
}
