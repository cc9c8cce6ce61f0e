/*
 * Receives only the YKResult of a token request.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;

/**
 * Callback of request<br>
 */
public interface YKTokenCallback {
	public void callback(YKResult result);
}
