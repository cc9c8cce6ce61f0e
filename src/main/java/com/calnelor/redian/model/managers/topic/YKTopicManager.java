/*
 * Singleton that fetches one topic over HTTP. requestTopic builds a query URL and hands it to the
 * inherited getURL. The callback given to getURL turns the JSON reply into a YKTopic and passes it
 * on with the request's result.
 */
package com.calnelor.redian.model.managers.topic;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.YKManager;

import org.json.JSONObject;

public class YKTopicManager extends YKManager {

	/* instance */
	private static YKTopicManager instance = null;
	private static Object lock = new Object();
	private YKTopicManager() {
		Log.d(TAG, "constructor");
	}
	public static YKTopicManager getInstance() {
		synchronized (lock) {
			if(instance == null) {
				instance = new YKTopicManager();
			}
		}
		return instance;
	}
	
	/* TAG */
	private static final String TAG = YKTopicManager.class.getSimpleName();
	
	/* 请求地址 */
	private static final String PATH = "/topic.txt";
	
	/* 请求文章 */
	public YKHttpTask requestTopic(String topicID, final Callback callback) {
		/* 构造URL */
		String url = getBase();
		// For topicID "42" the URL becomes getBase() + "/topic.txt?topic_id=42"; the ID is
		// appended exactly as given.
		url += PATH;
		url += "?";
		url += "topic_id=" + topicID;
		
		return super.getURL(url, null, new com.calnelor.redian.model.managers.base.Callback() {
			public void doCallback(YKHttpTask task, JSONObject data, YKResult ret) {
				/* 解析 */
				YKTopic topic = null;
				// On a failed result, a missing "topic" object or any parse exception, topic stays
				// null; the caller's callback still runs with ret.
				if(ret.isSucceeded()) {
					try {
						JSONObject topicJSON = data.optJSONObject("topic");
						if(topicJSON != null) {
							topic = YKTopic.parse(topicJSON);
						}
					} catch (Exception e) {}
				}
				
				/* 回调 */
				if(callback != null) {
					callback.callback(ret, topic);
				}
			}
		});
		
	}
}
