/*
 * Posts a new comment for a topic as a nested JSON body through YKManager.postURL4JsonObj. The
 * body holds the topic ID, the text, a like count, and the author's data built by AppUtil.getUser.
 * The response's "comment" object is parsed into a YKComment and passed to the
 * YKCommentAddCallBack. No request is made without a user.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;
import com.calnelor.redian.utils.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加评论
 *
 */
public class YKCommentAddManager extends YKManager {
	
	private static final String TAG = YKCommentAddManager.class.getSimpleName();
	private static final String PATH = "/2.0/comment/add";
	
	private static YKCommentAddManager singleton = null;
	private static Object lock = new Object();
	
	public static YKCommentAddManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKCommentAddManager();
			}
		}
		return singleton;
	}

	private YKCommentAddManager() {
		Log.d(TAG, "constructor");
	}
	
	public YKHttpTask requestAddComment(String topicID,String content,LoginUser user,
			final YKCommentAddCallBack callback){
		
		// With no user, null is returned and the callback is never called, so callers must handle
		// a null task.
		if(user == null){
			return null;
		}
		
		// The body has a single key, "comment", wrapping the fields below; postURL4JsonObj is used
		// because the value is a JSON object rather than flat strings.
		HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
		JSONObject userObj = AppUtil.getUser(user);
		JSONObject parameters = new JSONObject();
		
		try {
			// A new comment starts with a like count of "0", sent as a string.
			parameters.put("like_count","0");
			parameters.put("topic_id", topicID);//topicID
			parameters.put("user", userObj);//user
			parameters.put("content", content);
		}catch (JSONException e) {
			
		}
		params.put("comment", parameters);
		String url = getBase() + PATH;
		return super.postURL4JsonObj(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result) {
				printJson("requestAddComment", object);
				// Stays null on failure or when the response lacks a "comment" object, so the
				// callback can receive a null comment.
				YKComment ykComment = null;

				if (result.isSucceeded()) {
					JSONObject commentObj = object.optJSONObject("comment");
					if (commentObj != null) {
						ykComment = YKComment.parse(commentObj);
					}
				}
				if (callback != null) {
					callback.callback(result, ykComment);
				}
			}
		});
	}
}
