/*
 * Declares a callback that receives the payload string of a tapped notification.
 */
package com.calnelor.redian.activity;

public interface YKNotificationHandler {
	void onNotificationClicked(String info);
}
