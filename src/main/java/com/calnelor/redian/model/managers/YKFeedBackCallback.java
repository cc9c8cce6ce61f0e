/*
 * Callback for a feedback submission, reporting only the request result.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

public interface YKFeedBackCallback {
	public abstract void callback(YKResult result);
}
