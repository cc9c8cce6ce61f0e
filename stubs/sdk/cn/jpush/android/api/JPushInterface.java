/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here.
 * Keeps the broadcast action/extra names JPushReceiver matches (JPush's documented values)
 * and remembers whether push was stopped, so tests can read isPushStopped.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean sStopped;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing, unlike JPush's init, which starts its push service and registers the device.
	 */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}
}
