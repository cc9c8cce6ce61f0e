/*
 * Callbacks for WeChat user info: success with an AuthorUser, or failure.
 */
package com.calnelor.redian.login;

public interface WeiXinInfoCallBack {
	 public void InfoCallBackSuccess(AuthorUser user);
     public void CallBackFaile();
}
