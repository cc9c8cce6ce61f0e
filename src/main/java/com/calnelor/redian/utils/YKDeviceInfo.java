/*
 * Caches the app version, screen width and ANDROID_ID in static fields that init fills. The
 * getters only read those fields, so they return "" or 0 until init has run.
 */
package com.calnelor.redian.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts read once at start (RedianApplication calls init).
 */
public class YKDeviceInfo {
	private static String sAppVersion = "";
	private static String sClientID = "";
	private static int sScreenWidth = 0;

	public static void init(Context context) {
		sAppVersion = AppUtil.getAppVersionName(context);
		sScreenWidth = YKUtil.getScreenWidth(context);
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; it is stored as "" so getClientID never returns null.
		sClientID = id == null ? "" : id;
	}

	/** This app's versionName, "" before init. */
	public static String getAppVersion() {
		return sAppVersion;
	}

	/** Device id sent to the detail page as clientid. */
	public static String getClientID() {
		return sClientID;
	}

	/** Screen width in px. */
	public static int getScreenWid() {
		return sScreenWidth;
	}
}
