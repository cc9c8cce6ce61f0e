/*
 * Reports a comment or a topic to the server, each through its own path, using YKManager.postURL
 * with form parameters. The shared instance comes from getInstnace. Both methods return the
 * YKHttpTask from postURL. On completion they log the response JSON and hand only the YKResult to
 * the optional YKGeneralCallBack.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 举报
 *
 */
public class YKAddReportManager extends YKManager{
	
	private static final String TAG = YKAddReportManager.class.getSimpleName();
	private static final String PATH = "/2.0/comment/report";
	private static final String TOPICPATH = "/2.0/topic/report";
	private static YKAddReportManager singleton = null;
	private static Object lock = new Object();

	public static YKAddReportManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKAddReportManager();
			}
		}
		return singleton;
	}

	private YKAddReportManager() {
		Log.d(TAG, "constructor");
	}
	
	/**
	 * 举报评论
	 * @param type
	 * @param commendId
	 * @param callback
	 */
	public YKHttpTask requestReprotCommend(String type,String commendId,final YKGeneralCallBack callback){
		
		// A comment report sends the comment ID and the report type; unlike a topic report, it
		// carries no free text.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("comment_id", commendId);
		parameters.put("type", type);
		String url = getBase() + PATH;
		return super.postURL(url, parameters, new Callback() {
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result){
				printJson("requestReprotCommend", object);
				if (result.isSucceeded()) {
								
				}
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * 举报话题
	 * @param topic_id
	 * @param type
	 * @param text
	 * @param callback
	 */
	public YKHttpTask requestReprotTopic(String topic_id,String type,String text,final YKGeneralCallBack callback){
		// A topic report carries three values: the topic ID, the report type, and the caller's
		// free text.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("topic_id", topic_id);
		parameters.put("type", type);
		parameters.put("text", text);
		// Goes to the topic report path, not the comment report path used by requestReprotCommend.
		String url = getBase() + TOPICPATH;
		return super.postURL(url, parameters, new Callback() {
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result){
				printJson("requestReprotTopic", object);
				if (result.isSucceeded()) {
								
				}
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}

}
