/*
 * Loads the profile and the topic list for the id that is sent as vest_id, through a lazily
 * created singleton. requestMediaInfo parses the userinfo object of a successful reply into a
 * YKPersonalInfo. The refresh and load-more entry points share requestMediaTopics, which pages by
 * a topic_id cursor and a count and parses each topics entry into a YKTopic.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKPersonalInfo;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YKPersonalMediaManager extends YKManager {
	public static final String TAG = YKPersonalMediaManager.class
			.getSimpleName();
	private static YKPersonalMediaManager singleton = null;
	private static Object lock = new Object();

	public static YKPersonalMediaManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKPersonalMediaManager();
			}
		}
		return singleton;
	}

	private YKPersonalMediaManager() {
		Log.d(TAG, "constructor");
	}

	private static final String PERSONAL_INFO = "/2.0/vest/info";

	public YKHttpTask requestMediaInfo(String user_id,
			final YKPeosonalInfoCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty id omits vest_id entirely instead of sending a blank value.
		if (!TextUtils.isEmpty(user_id)) {
			params.put("vest_id", user_id);
		}
		String url = getBase() + PERSONAL_INFO;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				printJson("requestMediaInfo", result);
				// info stays null on failure or when userinfo is absent, and the callback is still
				// called.
				YKPersonalInfo info = null;
				if (response.isSucceeded()) {
				    JSONObject tempObject   = result.optJSONObject("userinfo");
				   if (tempObject != null) {
					   info = YKPersonalInfo.parse(tempObject);
				   }
				}				
				if (callback != null) {
					callback.callback(response, info);
				}
			}
		});
	}

	private static final String PERSONAL_TOPIC = "/2.0/vest/topic";

	public YKHttpTask requestMediaTopicsRefreash(String user_id, int count,
			final YKPeosonalMediaCallback callback) {
		// Refresh passes a null cursor, which requestMediaTopics turns into -1.
		return requestMediaTopics(user_id, null, count, callback);
	}

	public YKHttpTask requestMediaTopicsLoadMore(String user_id,
			String topic_id, int count, final YKPeosonalMediaCallback callback) {
		return requestMediaTopics(user_id, topic_id, count, callback);
	}

	private YKHttpTask requestMediaTopics(String user_id, String topic_id,
			int count, final YKPeosonalMediaCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(user_id)) {
			params.put("vest_id", user_id);
		}
		// An empty or null cursor becomes "-1". For example, refresh with count 10 sends
		// topic_id=-1 and count=10, while load-more sends the topic_id it was given.
		topic_id = TextUtils.isEmpty(topic_id) ? "-1" : topic_id;
		params.put("topic_id", topic_id);
		params.put("count", count + "");
		String url = getBase() + PERSONAL_TOPIC;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				
				// The list is built before the success check, so the callback receives an empty
				// list rather than null on failure.
				ArrayList<YKTopic> topics = new ArrayList<YKTopic>();
				printJson("requestMediaTopics", result);
				if (response.isSucceeded()) {
					JSONArray topicsJson = result.optJSONArray("topics");
					for (int i = 0; topicsJson != null && i < topicsJson.length(); i++) {
						// optJSONObject yields null for a non-object entry, and that null is
						// passed on to YKTopic.parse.
						topics.add(YKTopic.parse(topicsJson.optJSONObject(i)));
					}
				}
				if (callback != null) {
					callback.callback(response, topics);
				}
			}
		});
	}
}
