/*
 * Receives only the YKResult of a push switch update.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

public interface YKUpdataCallback {
	public void callback(YKResult result);
}
