/*
 * Receives the outcome of a login, together with the logged-in user; YKCurrentUserManager calls it
 * once after broadcasting a successful login.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;

/**
 * 登陆managers的回调接口
 *
 */
public interface ILoginCallback {

	public void loginCallback(YKResult result,LoginUser user);
}
