/*
 * Sends requests that add a topic to favorites or remove it, each posting only a topic_id to its
 * own server path through YKManager.postURL. Callers get the shared instance from getInstnace.
 * Both methods return the YKHttpTask from postURL. When the response arrives, they log the JSON
 * and pass the YKResult to the optional YKGeneralCallBack, whether or not the request succeeded.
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
 * 收藏话题
 *
 */
public class YKAddCollectManager extends YKManager{
	
	private static final String TAG = YKAddCollectManager.class.getSimpleName();
	private static final String ADD_PATH = "/2.0/favorite/add";
	private static final String CANCEL_PATH = "/2.0/favorite/remove";
	
	private static YKAddCollectManager singleton = null;
	private static Object lock = new Object();

	/**
	 * The null check and the creation run under the static lock, so concurrent first calls still
	 * create only one instance.
	 */
	public static YKAddCollectManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKAddCollectManager();
			}
		}
		return singleton;
	}

	private YKAddCollectManager() {
		Log.d(TAG, "constructor");
	}
	
	/**
	 * 收藏话题
	 * @param topic_id  topic id
	 * @param callback
	 */
	public YKHttpTask requestAddCollect(String topic_id,final YKGeneralCallBack callback){
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("topic_id", topic_id);
		// The path is appended to the base address from YKManager, so the server host is
		// configured in one place.
		String url = getBase() + ADD_PATH;
		return super.postURL(url, parameters, new Callback() {
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result){
				printJson("requestaddcollect", object);
				if (result.isSucceeded()) {
								
				}
				// The caller only gets the YKResult; the response body is logged but not handed
				// on.
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}
	
	/**
	 * 取消收藏
	 * @param topic_id
	 * @param callback
	 */
	public YKHttpTask requestCancelCollect(String topic_id,final YKGeneralCallBack callback){
		// Mirrors requestAddCollect, but posts the same topic_id to the remove path.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("topic_id", topic_id);
		String url = getBase() + CANCEL_PATH;
		return super.postURL(url, parameters, new Callback() {
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result){
				printJson("requestcancelcollect", object);
				if (result.isSucceeded()) {
								
				}
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
		
	}

}
