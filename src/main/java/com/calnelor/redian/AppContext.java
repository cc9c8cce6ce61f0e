package com.calnelor.redian;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand (managers, loaders, prefs).
 * RedianApplication.onCreate must call init first.
 */
public class AppContext {
	private static Context sContext;

	public static void init(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	public static Context getInstance() {
		return sContext;
	}
}
