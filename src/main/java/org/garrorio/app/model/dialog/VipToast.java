/*
 * Builds one toast from the dialog_vip layout, centered with no offset, on the first makeVipToast
 * call, and returns that same instance on every later call, so only the first call's duration
 * takes effect.
 */
package org.garrorio.app.model.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.tordanor.shop.R;

/**
 * Vip吐司
 */
public class VipToast extends Toast {

	private static Toast cachedVipToast;
	
	private static View vipView;
	
	protected VipToast() {
		super(null);
	}
	
	/**
	 * 生成Toast
	 */
	public static Toast makeVipToast(Context context, int duration) {
		
		// The cached toast is returned unchanged; context and duration are not used here.
		if (cachedVipToast != null) {
			return cachedVipToast;
		}
		// The application's context, so the kept toast holds no activity.
		context = context.getApplicationContext();
		cachedVipToast = new Toast(context);
		vipView = LayoutInflater.from(context).inflate(R.layout.dialog_vip, null);
		cachedVipToast.setView(vipView);
		cachedVipToast.setGravity(Gravity.CENTER, 0, 0);
		cachedVipToast.setDuration(duration);
		return cachedVipToast;
	}
}
