/*
 * Loads a topic's comments in pages of 20 by posting the topic ID and a paging marker to the
 * comment path. The marker is either load_more_id, for older comments, or refresh_id, for newer
 * ones. The response's "comments" array is parsed entry by entry into YKComment objects. The list
 * goes to the YKCommentListCallBack with the YKResult.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化评论列表
 *
 */
public class YKCommentListManager extends YKManager {
	
	private static final String TAG = YKCommentListManager.class.getSimpleName();
	
	private static final String PATH = "/2.0/comment";
	
	private static YKCommentListManager singleton = null;
	private static Object lock = new Object();
	
	public static YKCommentListManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKCommentListManager();
			}
		}
		return singleton;
	}

	private YKCommentListManager() {
		Log.d(TAG, "constructor");
	}

	
	/** 
	 * 获取评论列表
	 * @param topicID
	 * @param load_more_id 获取load_more_id以前的评论
	 * @param refresh_id 获取refresh_id以后的新评论，为空时传-1。{load_more_id，refresh_id}取其中一个即可
	 * @param callback
	 */
	public YKHttpTask requestCommentList(String topicID,String load_more_id,String refresh_id,
			final YKCommentListCallBack callback){
		HashMap<String, String> params = new HashMap<String, String>();
		// The topic ID and page size are added together; with an empty topic ID, neither is sent.
		if(!TextUtils.isEmpty(topicID)){
			params.put("topic_id", topicID);
			params.put("count", "20");//默认每页20条
		}
		// load_more_id wins when present, and refresh_id is then not sent. For example,
		// load_more_id "" and refresh_id null send refresh_id "-1", while load_more_id "57" with
		// refresh_id "60" sends only load_more_id "57".
		if(!TextUtils.isEmpty(load_more_id)){
			//获取load_more_id以前的评论
			params.put("load_more_id", load_more_id);
		}else if(TextUtils.isEmpty(refresh_id)){
			//未指定refresh_id时传-1
			params.put("refresh_id", "-1");
		}else{
			params.put("refresh_id", refresh_id);
		}
		String url = getBase()+PATH;
		return super.postURL(url, params, new Callback() {

			@Override
			public void doCallback(YKHttpTask task, JSONObject object,
					YKResult result) {
				printJson("requestCommentList", object);
				// Null on failure or when "comments" is missing; an empty array gives an empty
				// list instead. The callback has to tell these apart.
				ArrayList<YKComment> commentlist = null;
				if (result.isSucceeded()) {
					JSONArray tmpArray = object.optJSONArray("comments");
					if(tmpArray != null){
						commentlist = new ArrayList<YKComment>();
						for (int i = 0; i < tmpArray.length(); i++) {
							// Each entry is guarded on its own, so a malformed comment is skipped
							// while the rest are still added.
							try {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								commentlist.add(YKComment.parse(tmpObject));
							} catch (Exception e) {
                               e.printStackTrace();
							}
						}
					}
				}
				if(callback != null){
					callback.callback(result, commentlist);
				}
			}
		});
	}

}
