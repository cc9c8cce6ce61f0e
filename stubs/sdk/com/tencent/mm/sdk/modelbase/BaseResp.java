/* Stand-in for the WeChat SDK's BaseResp: base of WeChat's answers (errCode 0 = ok). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;
}
