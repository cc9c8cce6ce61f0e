package com.calnelor.redian.activity;

/**
 * Implementers get the string passed when a notification is clicked.
 */
public abstract interface YKNotificationHandler {
	public abstract void onNotificationClicked(String paramString);
}
