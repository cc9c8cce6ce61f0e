/*
 * Loads a page of articles for one self-media account from the vest topic endpoint. The refresh
 * and load-more entry points both lead into requestFavorite and differ only in the topic id they
 * pass: -1 for a refresh, or the caller's topic id when loading more. The reply's favorites array
 * is parsed item by item with YKFavorite.parse, and the resulting list goes to the callback.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKFavorite;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YKWeMediaManager extends YKManager {
	private final static String TAG = YKWeMediaManager.class.getSimpleName();

	private static final String PATH = "/2.0/vest/topic";

	private static YKWeMediaManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKWeMediaManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKWeMediaManager();
			}
		}
		return singleton;
	}

	// 私有构造函数，避免被实例化
	private YKWeMediaManager() {
		Log.d(TAG, "constructor");
	}

	/*** 刷新的时候调用这个方法 **/
	public YKHttpTask requestFavoriteRefresh(String vestId, int count,
			final YKFavoriteManagerCallback callback) {

		// Passing -1 as topicId is what tells a refresh apart from a load-more request.
		return requestFavorite(vestId, count, -1, callback);
	}

	/*** 加载更多时候调用这个方法 **/
	public YKHttpTask requestFavoriteLoadMOre(String vestId, int count,
			int topicId, final YKFavoriteManagerCallback callback) {

		return requestFavorite(vestId, count, topicId, callback);
	}

	/**
	 * 请求自媒体文章列表<br>
	 * <p>
	 * <b>URL:</b> /2.0/vest/topic
	 * 
	 * @param vestId
	 *            自媒体id
	 * @param count
	 *            每次条数
	 * @param topicId
	 *            加载更多时的文章id，刷新时为-1
	 * @param callback
	 * @return YKHttpTask
	 */
	public YKHttpTask requestFavorite(String vestId, int count, int topicId,
			final YKFavoriteManagerCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// All three parameters are always sent. count and topicId go as decimal text, so a refresh
		// sends topic_id "-1".
		params.put("vest_id", vestId);
		params.put("count", "" + count);
		params.put("topic_id", "" + topicId);
		String url = getBase() + PATH;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				// The list is created before the success check, so the callback always receives a
				// non-null list, which is empty on failure.
				ArrayList<YKFavorite> favorites = new ArrayList<YKFavorite>();
				printJson("requestfavorite", obj);
				if (result.isSucceeded()) {
					JSONArray tmpArray = obj.optJSONArray("favorites");
					if (tmpArray != null)
						for (int i = 0; i < tmpArray.length(); i++) {
							// An item that fails with a JSONException is logged and skipped, so
							// the list can hold fewer items than the array.
							try {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								favorites.add(YKFavorite.parse(tmpObject));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
				if (callback != null)
					callback.callback(result, favorites);
			}
		});

	}

}
