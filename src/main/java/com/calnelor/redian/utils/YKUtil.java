/*
 * Stateless helpers: dp/px conversion rounded to the nearest unit, screen size from display
 * metrics, and sorting a package time into morning, noon or evening by its local hour. Others
 * cover date text, full-page height without the status bar, soft-keyboard control, hit testing on
 * raw screen coordinates and the image storage path.
 */
package com.calnelor.redian.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen, keyboard, storage and package-time helpers.
 */
public class YKUtil {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values. Example: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 5 px at density 1.5 is 3.33 + 0.5 = 3.83, cast to 3 dp.
		return (int) (px / density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/*
	 * Packages come at 07:30, 12:00 and 19:00. A package time (unix seconds) is morning from 05:00,
	 * noon from 12:00 and evening from 19:00 until 05:00.
	 */
	private static int hourOf(int seconds) {
		Calendar c = Calendar.getInstance();
		// seconds * 1000L avoids int overflow; the hour is read in the device's default time zone.
		c.setTimeInMillis(seconds * 1000L);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static boolean isMorning(int seconds) {
		int hour = hourOf(seconds);
		return hour >= 5 && hour < 12;
	}

	public static boolean isNoon(int seconds) {
		int hour = hourOf(seconds);
		return hour >= 12 && hour < 19;
	}

	public static boolean isEvening(int seconds) {
		int hour = hourOf(seconds);
		// The three ranges cover each hour exactly once: 5-11, 12-18, and 19-23 plus 0-4. Example:
		// 04:30 counts as evening, the night before.
		return hour >= 19 || hour < 5;
	}

	/** Shows the package date, e.g. "05月20日  星期二"; a time of 0 or less leaves the text. */
	public static void setDates(TextView textView, int seconds) {
		if (textView == null || seconds <= 0) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  EEEE", Locale.CHINA);
		// Locale.CHINA gives Chinese weekday names for EEEE.
		textView.setText(format.format(new Date(seconds * 1000L)));
	}

	/**
	 * Height in px of a full page of the vertical pagers: the screen minus the status bar (unless
	 * the activity is full screen).
	 */
	public static int setMinHeight(Context context, Activity activity) {
		int height = getScreenHeight(context);
		// A full-screen window draws over the status bar, so nothing is subtracted.
		boolean fullScreen = activity != null && activity.getWindow() != null
				&& (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		if (!fullScreen) {
			// The height is looked up by name in the system resources. An id of 0 means none was
			// found, and the full screen height is returned.
			int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				height -= context.getResources().getDimensionPixelSize(id);
			}
		}
		return height;
	}

	public static void hideKeyBoard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** Opens the keyboard for the focused view of the activity. */
	public static void showKeyBoard(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// With no focused view, or a context that is not an Activity, the keyboard is toggled
			// instead of shown for a view.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	/** Whether the event lies on the (visible) view. */
	public static boolean isHitView(View view, MotionEvent event) {
		if (view == null || event == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = event.getRawX();
		float y = event.getRawY();
		// Bounds are half-open on raw screen coordinates. Example: a 50 px wide view at x 100
		// covers x 100 up to 149.9, so x 150 misses.
		return x >= location[0] && x < location[0] + view.getWidth()
				&& y >= location[1] && y < location[1] + view.getHeight();
	}

	/** Folder for saved gallery images (the caller creates it). */
	public static String getDownloadImagePath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// Without external storage the folder falls under internal files; either way its last
			// step is "redian".
			dir = new File(context.getFilesDir(), "pictures");
		}
		return new File(dir, "redian").getAbsolutePath();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
