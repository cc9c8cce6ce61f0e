/*
 * Reports a personal info request's result together with the parsed YKPersonalInfo.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKPersonalInfo;

public interface YKPeosonalInfoCallback {
	public abstract void callback(YKResult result, YKPersonalInfo info);
}
