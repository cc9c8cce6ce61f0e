/*
 * Likes a comment by posting its comment_id to the server's like path through YKManager.postURL.
 * The single shared instance comes from getInstnace. The returned YKHttpTask stands for the
 * request in flight. When it completes, the response JSON is logged and only the YKResult is
 * passed to the optional YKGeneralCallBack.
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
 * 添加点赞manager
 *
 */
public class YKAddPraiseManager extends YKManager{
	
	private static final String TAG = YKAddPraiseManager.class.getSimpleName();
	private static final String PATH = "/2.0/comment/like";
	
	private static YKAddPraiseManager singleton = null;
	private static Object lock = new Object();

	public static YKAddPraiseManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKAddPraiseManager();
			}
		}
		return singleton;
	}

	private YKAddPraiseManager() {
		Log.d(TAG, "constructor");
	}
	
	/**
	 * The comment ID is sent as given; an empty or null value is not checked here.
	 */
	public YKHttpTask requestAddPraise(String commentId,final YKGeneralCallBack callback){
		String url = getBase() + PATH;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("comment_id", commentId);
		return super.postURL(url, parameters, new Callback() {
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result){
				printJson("requestAddPraise", object);
				if (result.isSucceeded()) {
								
				}
				// The callback fires for failures too, so callers must check the result before
				// updating the like count.
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
		
	}

}
