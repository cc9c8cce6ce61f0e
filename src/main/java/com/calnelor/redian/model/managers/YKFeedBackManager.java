/*
 * Submits user feedback text, with optional contact details, to the suggestion endpoint through a
 * lazily created singleton. postFeedBackContent validates its input and posts form parameters with
 * the inherited postURL. It then passes only the result status to the caller's callback.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

import org.json.JSONObject;

public class YKFeedBackManager extends YKManager {
	private static YKFeedBackManager singleton = null;
	private static Object lock = new Object();

	public static YKFeedBackManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKFeedBackManager();
			}
		}
		return singleton;
	}

	private final static String PATH = "/suggest/add";

	public YKHttpTask postFeedBackContent(String content, String contact,
			final YKFeedBackCallback callback) {
		// Empty or null content is rejected at once with an exception, before any request is
		// built, so callers must check their input first.
		if (TextUtils.isEmpty(content)) {
			throw new IllegalArgumentException(
					"postFeedBackContent content ==null");
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		// Contact is optional: an empty value omits the key rather than sending a blank field.
		if (!TextUtils.isEmpty(contact)) {
			parameters.put("contact", contact);
		}
		parameters.put("content", content);

		String url = getBase() + PATH;

		return super.postURL(url, parameters, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				if (callback != null) {
					callback.callback(response);
				}

			}
		});

	}

}
