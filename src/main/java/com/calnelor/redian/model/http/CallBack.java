package com.calnelor.redian.model.http;

import com.calnelor.redian.model.base.YKResult;

import java.util.HashMap;

/**
 * Raw answer of an AsyncHttpMethod request, called once on the main looper. Also called on
 * failure: then bt is null or empty and result is not succeeded.
 */
public interface CallBack {
	/**
	 * @param bt      response body (also the body of an HTTP error answer); null when the
	 *                connection failed
	 * @param headers always null (no caller reads the response headers)
	 * @param result  succeeded iff the server answered HTTP 200
	 */
	public void success(YKHttpTask task, byte[] bt, HashMap<String, String> headers, YKResult result);
}
