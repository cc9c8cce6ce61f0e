package com.calnelor.redian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for the share SDKs.
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * A width x height JPEG of bmp, for a WeChat thumbnail (must stay small). The source is
	 * recycled when needRecycle.
	 */
	public static byte[] WXBmpToByteArray(Bitmap bmp, int width, int height, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, width, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (thumb != bmp) {
			thumb.recycle();
		}
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	public static void toastMessage(Context context, String message) {
		toastMessage(context, message, null);
	}

	/**
	 * Shows message in a short toast (on the main thread) and logs it at logLevel ("e", "w",
	 * "i", "d"; null logs nothing).
	 */
	public static void toastMessage(final Context context, final String message, String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		} else if ("w".equals(logLevel)) {
			Log.w(TAG, message);
		} else if ("i".equals(logLevel)) {
			Log.i(TAG, message);
		} else if ("d".equals(logLevel)) {
			Log.d(TAG, message);
		}
		if (context == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
