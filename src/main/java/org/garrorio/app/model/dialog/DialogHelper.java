/*
 * Builds and shows the app's modal dialogs (loading, text entry, update prompt, year-month-day
 * wheel picker, list, confirm) and short toasts, all through static methods. Each show method
 * first dismisses the dialog held in the shared static field, then creates a new CustomDialog,
 * stores it there, and wires buttons whose handlers dismiss it and report results through
 * TextResultListener or ConfirmListener. The date picker also fills the shared wheel, calendar and
 * month-list fields. updateDayWheel reads those fields whenever the year or month wheel moves, so
 * it depends on the picker having set them up first.
 */
package org.garrorio.app.model.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tordanor.shop.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.ColorUtil;
import org.garrorio.app.model.util.DateUtils;
import org.garrorio.app.model.widget.CustomDialog;
import org.garrorio.app.view.emoji.ContainsEmojiEditText;
import org.garrorio.app.view.wheel.OnWheelChangedListener;
import org.garrorio.app.view.wheel.WheelView;
import org.garrorio.app.view.wheel.adapter.NumericWheelAdapter;

/**
 * 对话框帮助类
 */
@SuppressLint("InflateParams")
public class DialogHelper {

    /**
     * Holds the dialog most recently created by any method here; button handlers read this field
     * when clicked, and dismiss() closes it.
     */
    private static CustomDialog dialog; // 对话框对象
    /**
     * Content view of the current dialog; the edit dialog's handlers pass it to hide the soft
     * keyboard.
     */
    private static View dialogView; // 对话框视图

    /**
     * Input box of the text dialog, read by its confirm handler when clicked.
     */
    private static ContainsEmojiEditText editText; // 编辑输入框

	/**
	 * These date-picker fields are assigned only in showDatePickerDialog and stay set afterwards;
	 * updateDayWheel and the wheel listeners read them.
	 */
	private static Calendar calendar; // 日历
	private static DecimalFormat twoDigitFormat; // 两位数字的格式化
	private static WheelView wheelYear, wheelMonth, wheelDay; // 滑轮
	private static List<String> monthsWith31Days; // 31天的月份
	private static List<String> monthsWith30Days; // 30天的月份
	/**
	 * minYear is the year at year-wheel index 0, so index i stands for minYear + i.
	 */
	private static int minYear, maxYear; // 年的最大最小值
	/**
	 * Month numbers as 1-based strings, matched by updateDayWheel against String.valueOf(month); a
	 * month in neither array is treated as February.
	 */
	private static final String[] longMonths = { "1", "3", "5", "7", "8", "10", "12" };
	private static final String[] shortMonths = { "4", "6", "9", "11" };

	/**
	 * Does nothing when no dialog has been created yet, since the field starts null.
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void showLoading(Activity activity, String msg) {
		dismiss();
		dialog = new CustomDialog(activity);
		
		dialog.setTitle(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null, false);
		dialog.setContentView(dialogView);
		dialog.show(true);
	}
	
	/**
	 * 显示文本输入框
	 */
	public static void showEditDialog(final Activity activity, String title, String preStr, int maxLength,
			final String alertStr, final TextResultListener listener) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setTitle(title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit, null, false);
		editText = (ContainsEmojiEditText) dialogView.findViewById(R.id.edit_content);
		editText.setMaxLength(null, maxLength);
		// "请输入" is treated as placeholder text rather than a real prior value, so the box then
		// starts empty.
		if (preStr != null && !"请输入".equals(preStr)) {
			editText.setText(preStr);
			// Cursor goes to the end of the text, except when the text fills maxLength exactly,
			// when it goes one before the end; e.g. maxLength 10 with a 10-character preStr puts
			// it at 9.
			editText.setSelection(maxLength == editText.getText().length() ? editText.getText().length() - 1
					: editText
					.getText().length());
		}
		dialog.setContentView(dialogView);
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keyboard is hidden first; with empty input only a toast with alertStr appears
				// and the dialog stays open for another try.
				AppUtils.hideSoftInput(dialogView);
				if (TextUtils.isEmpty(editText.getText().toString())) {
					showToast(activity, alertStr);
				} else {
					dialog.dismiss();
					// The listener receives the text only after the dialog has been dismissed.
					listener.onResult(editText.getText().toString());
				}
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.hideSoftInput(dialogView);
				dialog.dismiss();
			}
		});
		dialog.show(false);
	}
	
	/**
	 * 提示更新对话框
	 */
	public static void showUpdateDialog(Activity activity, String content, String laterLabel,
			final ConfirmListener doUpdateListener, final ConfirmListener laterUpdateListener) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setTitle("发现新版本, 是否升级?");
		dialog.setMessage(content);
		// Not cancelable by back key or outside touch, so the dialog closes only through one of
		// the two buttons and its listener.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton("立即升级", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				doUpdateListener.onConfirm(-1);
			}
		});
		// The negative button's label is the laterLabel argument. Both buttons pass -1 because there
		// is no item index.
		dialog.setNegativeButton(laterLabel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				laterUpdateListener.onConfirm(-1);
			}
		});
		dialog.show(false);
	}

	/**
	 * 日期选择器
	 */
	public static void showDatePickerDialog(final Activity activity, String title, String date,
			final TextResultListener listener) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setTitle(title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_wheel, null, false);
		wheelYear = (WheelView) dialogView.findViewById(R.id.wheel_first);
		wheelMonth = (WheelView) dialogView.findViewById(R.id.wheel_second);
		wheelDay = (WheelView) dialogView.findViewById(R.id.wheel_third);
		wheelYear.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		wheelMonth.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		wheelDay.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		twoDigitFormat = new DecimalFormat("00");
		calendar = Calendar.getInstance();

		monthsWith31Days = Arrays.asList(longMonths);
		monthsWith30Days = Arrays.asList(shortMonths);

		// 年份的范围
		maxYear = calendar.get(Calendar.YEAR) - 15;
		// For a current year Y the wheel spans Y-90 to Y-15, 76 entries, so no year later than
		// Y-15 can be picked.
		minYear = maxYear - 75;
		// 设置当前时间
		if (!date.equals("请选择")) {
			try {
				// date must be non-null and match DateUtils.DATE_FORMAT; on a parse failure the
				// year is preselected as for "请选择", since today lies beyond maxYear.
				calendar.setTime(DateUtils.DATE_FORMAT.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
				calendar.set(Calendar.YEAR, maxYear - 10);
			}
		} else {
			// With no date given the default year is maxYear - 10, i.e. Y-25, while month and day
			// keep today's values.
			calendar.set(Calendar.YEAR, maxYear - 10);
		}

		// Calendar.MONTH is 0-based and matches the month wheel index directly; the day is
		// 1-based, hence the -1 when selecting it.
		final int currentYear = calendar.get(Calendar.YEAR);
		final int currentMonth = calendar.get(Calendar.MONTH);
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The year wheel index is currentYear - minYear; e.g. the default Y-25 lands at index 65.
		wheelYear.setViewAdapter(new NumericWheelAdapter(activity, minYear, maxYear));
		// set current time
		wheelYear.setCurrentItem(currentYear - minYear);
		wheelYear.setCyclic(false);

		wheelMonth.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
		wheelMonth.setCurrentItem(currentMonth);
		// The day adapter is built for the preset year and month before the day index is set, so
		// that index lies within that month's length.
		updateDayWheel(activity, currentYear, currentMonth + 1);
		wheelDay.setCurrentItem(currentDay - 1);

		// add listeners
		wheelYear.addChangedListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both listeners rebuild the day wheel from the other wheel's current value,
				// keeping the day count consistent with the chosen year and month.
				int year = minYear + newValue;
				updateDayWheel(activity, year, wheelMonth.getCurrentItem() + 1);
			}
		});

		wheelMonth.addChangedListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the 0-based month index; +1 gives the month number updateDayWheel
				// expects.
				updateDayWheel(activity, wheelYear.getCurrentItem() + minYear, newValue + 1);
			}
		});

		dialog.setContentView(dialogView);
		dialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// choose selected date
				int year = wheelYear.getCurrentItem();
				int month = wheelMonth.getCurrentItem();
				int day = wheelDay.getCurrentItem();
				// Indices map back to values; e.g. year index 0, month index 1, day index 8 give
				// minYear followed by "-02-09", with month and day padded to two digits.
				String date = (year + minYear) + "-" + twoDigitFormat.format(month + 1) + "-"
						+ twoDigitFormat.format(day + 1);
				listener.onResult(date);
			}
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show(false);
	}

	/**
	 * 显示列表对话框
	 * 
	 * @param activity
	 * @param title
	 * @param strings
	 * @param listener
	 */
	public static void showListDialog(final Activity activity, String title, List<String> strings,
			final ConfirmListener listener) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setTitle(title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		ListView listView = new ListView(activity);
		// 0.5dp converted to pixels gives a thin divider line.
		listView.setDividerHeight(ColorUtil.dpToPx(0.5f));
		listView.setDivider(new ColorDrawable(ColorUtil.getColor(R.color.background_line)));
		listView.setVerticalScrollBarEnabled(true);
		// An ArrayAdapter given only a resource id expects that layout to be a TextView, which
		// then displays each string.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_list);
		// A null list leaves the list empty, with only the cancel button usable.
		if (strings != null) {
			for (int i = 0; i < strings.size(); i++) {
				adapter.add(strings.get(i));
			}
		}
		listView.setAdapter(adapter);
		dialog.setContentView(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// position is the 0-based index into strings.
				listener.onConfirm(position);
			}
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show(false);
	}

	/**
	 * 显示确定对话框
	 * 
	 * @param activity
	 * @param msg
	 * @param listener
	 */
	public static void showConfirmDialog(Activity activity, String msg, final ConfirmListener listener) {
		dismiss();
		dialog = new CustomDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm passes -1 as there is no item index; cancel closes without calling the
				// listener.
				listener.onConfirm(-1);
			}
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show(false);
	}
	
	/**
	 * 显示普通吐司
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		// Goes through MaterialToast's single cached toast, so later messages replace the text of
		// that same toast.
		MaterialToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 更新天
	 */
	private static void updateDayWheel(Activity activity, int year, int month) {
		
		int maxDays = 31;
		// The selected day is read before the adapter is replaced, so the selection can be clamped
		// to the new month length.
		int currentDay = wheelDay.getCurrentItem() + 1;
		
		// 31-day months need no clamping, as no day exceeds 31.
		if (monthsWith31Days.contains(String.valueOf(month))) {
			maxDays = 31;
		} else if (monthsWith30Days.contains(String.valueOf(month))) {
			// 30 days
			if (currentDay > 30) {
				// E.g. day 31 selected and then month 4 chosen: index becomes 29, shown as 30.
				wheelDay.setCurrentItem(30 - 1);
			}
			maxDays = 30;
		} else {
			// February
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				// leap year
				if (currentDay > 29) {
					// Gregorian leap rule: 2000 is a leap year, 1900 is not.
					wheelDay.setCurrentItem(29 - 1);
				}
				maxDays = 29;
			} else {
				if (currentDay > 28) {
					wheelDay.setCurrentItem(28 - 1);
				}
				maxDays = 28;
			}
		}
		// The adapter is replaced after the clamp, so the current index lies within the new range.
		wheelDay.setViewAdapter(new NumericWheelAdapter(activity, 1, maxDays, "%02d"));
	}
}
