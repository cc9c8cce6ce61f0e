/*
 * Asks the server for the latest version information by posting to the version path with no
 * parameters. It then reads version, version_info_array and url from the reply and hands them to
 * the callback.
 */
package com.calnelor.redian.model.managers;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求版本号
 * 
 */
public class YKVersionManager extends YKManager {
	private static final String PATH = "/version";

	private static YKVersionManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKVersionManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKVersionManager();
			}
		}
		return singleton;
	}

	/**
	 * 请求版本信息
	 * 
	 * @param callback
	 *            回调
	 * @return YKHttpTask
	 */
	public YKHttpTask requestVersion(final YKVersionCallBack callback) {
		String url = getBase() + PATH;
		return super.postURL(url, null, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				// The defaults are an empty string and an empty list, so the callback never
				// receives null for these, even when the request fails.
				String tmpString = "";
				String downloadURL = "";
				ArrayList<String> messages = new ArrayList<String>();
				if (result.isSucceeded()) {
					try {
						tmpString = obj.optString("version");
					} catch (Exception e) {
					}

					try {
						// If the array is missing, the null access throws and is swallowed along
						// with any read error, leaving messages with whatever was added before
						// that point.
						JSONArray tmpArray = obj
								.optJSONArray("version_info_array");
						for (int i = 0; i < tmpArray.length(); i++) {
							messages.add(tmpArray.getString(i));
						}
					} catch (Exception e) {
					}
					try {
						downloadURL = obj.optString("url");
					} catch (Exception e) {
					}
				}
				if (callback != null)
					callback.callback(result, tmpString, messages, downloadURL);
			}
		});
	}
}
