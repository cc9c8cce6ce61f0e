/*
 * Fetches one article's details from the info endpoint. The topic id is posted through the
 * inherited postURL, and the topic object in the reply is parsed with YKTopic.parse and passed to
 * the caller. Only one instance exists, created lazily under a lock.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  推荐时候所用的推荐文章消息
 * 
 */
public class YKTopicManager extends YKManager {
	
	private final static String TAG = YKTopicManager.class.getSimpleName();

	private static final String PATH = "/2.0/info";

	private static YKTopicManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKTopicManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKTopicManager();
			}
		}
		return singleton;
	}

	// 私有构造函数，避免被实例化
	private YKTopicManager() {
		Log.d(TAG, "constructor");
	}

	/**
	 * 获取推荐文章时请求<br/>
	 * <p>
	 * <b>URL:</b>/2.0/info
	 * 
	 * @param topicID
	 *            文章id
	 * @param callback
	 *            完整数据回调
	 * @return YKHttpTask
	 */

	public YKHttpTask requestRecommendation(String topicID,
			final YKTopicCallbck callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty or null id sends no topic_id parameter at all.
		if (!TextUtils.isEmpty(topicID))
			params.put("topic_id", topicID);
		String url = getBase() + PATH;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				printJson("requestRecommendation", obj);
				YKTopic topic = null;
				// topic stays null when the request fails or the reply has no topic object, and
				// the callback still runs with it.
				if (result.isSucceeded()) {
					JSONObject tmpObject = obj.optJSONObject("topic");
					if (tmpObject != null)
						topic = YKTopic.parse(tmpObject);
				}
				if (callback != null)
					callback.callback(result, topic);
			}
		});
	}
}
