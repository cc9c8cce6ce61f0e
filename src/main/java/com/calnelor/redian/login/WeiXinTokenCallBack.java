/*
 * Callbacks for a WeChat token step: success with a WeiXinToken, or failure.
 */
package com.calnelor.redian.login;

public interface WeiXinTokenCallBack {
	 public void TokenCallBackSuccess(WeiXinToken token);
     public void CallBackFaile();
}
