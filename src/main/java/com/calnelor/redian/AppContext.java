/*
 * Static holder for the application Context, for code without one; getInstance returns null until
 * init has run.
 */
package com.calnelor.redian;

import android.content.Context;

/**
 * Holds the application Context for code that has none at hand (managers, loaders, prefs).
 * RedianApplication.onCreate must call init first.
 */
public class AppContext {
	private static Context sContext;

	public static void init(Context context) {
		// Keeps the application context rather than the one passed in, so no Activity is held.
		sContext = context.getApplicationContext();
	}

	public static Context getInstance() {
		return sContext;
	}
}
