/*
 * Fetches the current user's favorites list from the server through a lazily created singleton.
 * The refresh and load-more entry points both delegate to requestFavorite with a page size of 20.
 * requestFavorite builds form parameters and posts them through the inherited postURL. It then
 * turns the favorites array of a successful reply into YKFavorite objects for the caller's
 * YKFavoriteManagerCallback.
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

public class YKFavoriteManager extends YKManager {
	public static final String TAG = YKFavoriteManager.class.getSimpleName();
	private static YKFavoriteManager singleton = null;
	private static Object lock = new Object();

	/**
	 * Creation is guarded by lock, so concurrent first calls build only one instance, and later
	 * calls return the stored one.
	 */
	public static YKFavoriteManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKFavoriteManager();
			}
		}
		return singleton;
	}

	private YKFavoriteManager() {
		Log.d(TAG, "constructor");
	}

	public YKHttpTask requestFavoriteRefresh(String load_more_id,
			final YKFavoriteManagerCallback callback) {
		return requestFavorite(load_more_id, 20, callback);
	}

	public YKHttpTask requestFavoriteLoadMOre(String load_more_id,
			final YKFavoriteManagerCallback callback) {
		return requestFavorite(load_more_id, 20, callback);
	}

	private static final String PATH = "/2.0/favorite/my";

	public YKHttpTask requestFavorite(String load_more_id, int count,
			final YKFavoriteManagerCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// A null load_more_id leaves the key out, so the request then carries only count; a
		// non-null id is sent as the paging cursor.
		if (load_more_id != null) {
			params.put("load_more_id", load_more_id);
		}
		params.put("count", count + "");
		String url = getBase() + PATH;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				// The list is created before the success check, so the callback gets an empty
				// list, not null, on failure or when the favorites array is missing.
				ArrayList<YKFavorite> favorites = new ArrayList<YKFavorite>();
				printJson("requestfavorite", result);
				if (response.isSucceeded()) {
					JSONObject tmpObject = null;
					JSONArray tmpArray = result.optJSONArray("favorites");
					for (int i = 0; tmpArray != null && i < tmpArray.length(); i++) {
						// An entry that is not a JSON object is logged and skipped, so one bad
						// element does not drop the rest of the page.
						try {
							tmpObject = tmpArray.getJSONObject(i);
							favorites.add(YKFavorite.parse(tmpObject));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (callback != null) {
					callback.callback(response, favorites);
				}
			}
		});
	}
}
