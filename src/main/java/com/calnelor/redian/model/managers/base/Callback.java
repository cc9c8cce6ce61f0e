/*
 * Callback passed to the base manager's getURL, which receives the HTTP task, its JSON data and
 * the result.
 */
package com.calnelor.redian.model.managers.base;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;

import org.json.JSONObject;

public interface Callback {
	public void doCallback(YKHttpTask task, JSONObject data, YKResult ret);
}
