/*
 * Stateless statics: one turns a Bitmap into the small JPEG byte array used as a WeChat thumbnail,
 * the others show toasts with optional error logging.
 */
package com.calnelor.redian.utils;

import android.content.Context;
import android.graphics.Bitmap;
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
		// createScaledBitmap may return bmp itself when the size already matches, hence the
		// identity check before recycling the copy.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, width, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 85. The byte count depends on width and height, which the caller must keep
		// small.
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
		// A null level shows the toast without logging.
		toastMessage(context, message, null);
	}

	/** Shows message in a short toast; logLevel "e" also logs it as an error. */
	public static void toastMessage(Context context, String message, String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e(TAG, message);
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
