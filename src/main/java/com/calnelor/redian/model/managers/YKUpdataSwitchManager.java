/*
 * Sends the push notification switch state to the server as switch=on or switch=off. Only the
 * request's YKResult is reported to the caller, and the response body is not read.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *PUSH开关的状态
 * 
 */
public class YKUpdataSwitchManager extends YKManager {
	private static final String PATH = "/pushset";

	private static YKUpdataSwitchManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKUpdataSwitchManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKUpdataSwitchManager();
			}
		}
		return singleton;
	}

	/**
	 * 请求修改开关的状态
	 * 
	 * @param notificationSwitch
	 *            开关的状态
	 * @param callback
	 *            回调
	 * @return YKHttpTask
	 */
	public YKHttpTask YKUpdataSwitch(Boolean notificationSwitch,
			final YKUpdataCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The Boolean is unboxed here, so it must not be null. true maps to on and false maps to
		// off.
		if (notificationSwitch) {
			params.put("switch", "on");
		} else {
			params.put("switch", "off");
		}
		String url = getBase() + PATH;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
			
					// A null callback is ignored, and no response JSON is logged or parsed.
					if (callback != null)
						callback.callback(result);
			}
		});
	}
}
