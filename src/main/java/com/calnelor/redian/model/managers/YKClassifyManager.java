/*
 * Fetches a category's topic list one page at a time by posting cateId and pageNo to the category
 * article path. Refresh and load-more calls both go through the single private requestClassify. In
 * the response callback, the topic array is parsed into YKTopic objects and the page counters are
 * read. These are handed to the YKClassifyCallback along with the YKResult.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类详细列表网络请求Manager
 *
 */
public class YKClassifyManager extends YKManager{
	
	public static final String TAG = YKClassifyManager.class.getSimpleName();
	
	private static final String PATH = "/2.0/category/article";
	
	private static YKClassifyManager singleton = null;
	
	private static Object lock = new Object();
	
	public static YKClassifyManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKClassifyManager();
			}
		}
		return singleton;
	}

	private YKClassifyManager() {
		Log.d(TAG, "constructor");
	}
	
	/**
	 * Always sends page 0, which requestClassify's doc marks as a refresh, whatever pageNo holds.
	 */
	public YKHttpTask requestClassifyRefresh(int cateId, int pageNo, YKClassifyCallback callback){
		return requestClassify(cateId, 0, callback);
	}
	
    /**
     * Passes pageNo through, so callers choose the page, counting from 1.
     */
    public YKHttpTask requestClassifyLoadMore(int cateId, int pageNo, YKClassifyCallback callback){
		return requestClassify(cateId, pageNo, callback);
	}
	
	/**
	 * 请求分类列表
	 * @param cateId 分类ID
	 * @param pageNo 需要请求第几页数据 （如果为 0 表示刷新请求，1到N ，表示取第几页）
     * @param callback 请求回调网络接口
	 */
	private YKHttpTask requestClassify(int cateId, int pageNo, final YKClassifyCallback callback){
		// Both values are sent as decimal strings; for example, cateId 3 and pageNo 2 become "3"
		// and "2".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cateId", cateId + "");
		params.put("pageNo", pageNo + "");
		String url = getBase() + PATH; 
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject object, YKResult result) {
				// The callback comes on failure too, with an empty list.
					ArrayList<YKTopic> topics = new ArrayList<YKTopic>();
					// These stay 0 when the request fails, so a failed load reports zero pages.
					int totalPages = 0, currentPage = 0;
					
					printJson("requestClassifyTopics", object);
					
					if (result.isSucceeded()) {
						// optInt yields 0 when a key is missing or not numeric, so a partial
						// response still reaches the callback without an exception.
						totalPages = object.optInt("totalPages");
						currentPage = object.optInt("currentPage");
						JSONArray topicsJson = object.optJSONArray("topics");
						if (topicsJson != null) {
							YKTopic topic;
							for (int i = 0; i < topicsJson.length(); i++) {
								// optJSONObject returns null for an entry that is not an object;
								// that null is passed to YKTopic.parse, and its result is added as
								// is.
								topic = YKTopic.parse(topicsJson.optJSONObject(i));
								topics.add(topic);
							}
						}
					}
					
					if(callback != null){
						callback.callback(result, topics, totalPages, currentPage);
					}
			}
		});
	}

}
