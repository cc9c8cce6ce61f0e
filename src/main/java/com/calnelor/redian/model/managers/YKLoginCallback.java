/*
 * Reports a login: callback carries the result and user, and callbackFaile carries a failure
 * message.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;

public interface YKLoginCallback {
	public abstract void callback(YKResult result, LoginUser user);

	public abstract void callbackFaile(String message);

}
