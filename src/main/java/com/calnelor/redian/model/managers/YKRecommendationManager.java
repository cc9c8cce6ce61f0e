/*
 * Fetches the discovery and recommendation lists from the server and polls for a new
 * recommendation package. Each request method builds a parameter map, posts it through the
 * inherited postURL and, in the response callback, parses the JSON into model lists before handing
 * them to the caller's callback, which gets null or zero values when the request fails.
 * initRefreshCenter starts a RefreshCenter that reruns every minute on a main-thread Handler,
 * calls requestRecommendations and compares the returned package id with the one stored through
 * AppUtil to set the hasNew flag. onDestory stops that loop.
 */
package com.calnelor.redian.model.managers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calnelor.redian.AppContext;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;
import com.calnelor.redian.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表和发现列表的管理
 * 
 */
public class YKRecommendationManager extends YKManager {
	private static final String DISCOVERY = "/2.0/discoveries";
	private static final String RECOMMENDATION = "/2.0/recommendations";
	/**
	 * Page size, sent as the count parameter of every discovery request.
	 */
	public static final int COUNT = 20;

	private static YKRecommendationManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKRecommendationManager getInstance() {
		// The whole null check runs under the lock, so concurrent first calls still create only
		// one instance.
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKRecommendationManager();
			}
		}
		return singleton;
	}

	int currentTime = (int) System.currentTimeMillis();
	/**
	 * Bound to the main looper, so every RefreshCenter run after the first happens on the main
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private RefreshCenter center;// 定时刷新的类
	/**
	 * Written only by the polling callback in RefreshCenter and read through hasNew(). It stays
	 * false until a successful poll sees a changed package id.
	 */
	private boolean hasNew;

	/**
	 * 请求发现列表
	 * 
	 * <p>
	 * <b>URL:</b>/2.0/discoveries
	 * 
	 * @param beforeID
	 *            加载更多时候的id
	 * @param refresh_id
	 *            刷新的时候的id
	 * @param callback
	 *            完整数据回调
	 * @return YKHttpTask
	 */
	public YKHttpTask requestDiscovery(String beforeID, String refresh_id,
			final YKDiscoveryCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = null;
		// The URL is the same in every branch and only the parameters differ, so when both ids are
		// given, both refresh_id and load_more_id are sent.
		if (!TextUtils.isEmpty(refresh_id)) {
			url = getBase() + DISCOVERY;
			params.put("refresh_id", refresh_id);
		}

		if (!TextUtils.isEmpty(beforeID)) {
			url = getBase() + DISCOVERY;
			params.put("load_more_id", beforeID);
		}

		// 没有id时使用默认URL
		if (TextUtils.isEmpty(url))
			url = getBase() + DISCOVERY;

		params.put("count", "" + COUNT);

		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				printJson("requestDiscoveryData", obj);
				ArrayList<YKDiscovery> discoveries = null;
				int item_count = 0;
				// On failure discoveries stays null and item_count stays 0, and the callback still
				// runs with those values.
				if (result.isSucceeded()) {
					JSONArray tmpArray = obj.optJSONArray("discoveries");
					discoveries = new ArrayList<YKDiscovery>();
					if (tmpArray != null)
						for (int i = 0; i < tmpArray.length(); i++) {
							// A failing item is logged and skipped, so the list can be shorter
							// than the array.
							try {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								discoveries.add(YKDiscovery.parse(tmpObject));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					// optInt yields 0 when new_item_count is missing.
					item_count = obj.optInt("new_item_count");
				}
				if (callback != null)
					callback.callback(result, discoveries, item_count);
			}
		});
	}

	/**
	 * 请求推荐列表
	 * 
	 * <p>
	 * <b>URL:</b>/2.0/recommendations
	 * 
	 * @param currentTime
	 *            时间戳
	 * @param callback
	 *            完整数据回调
	 * @return YKHttpTask
	 */
	public YKHttpTask requestRecommendations(int currentTime,
			final YKRecommendationsCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The timestamp is sent as its decimal text, and RefreshCenter passes 0 here.
		params.put("date", currentTime + "");
		String url = getBase() + RECOMMENDATION;
		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				printJson("requestRecommendations", obj);
				ArrayList<YKRecommendation> recommendations = null;
				ArrayList<Integer> times = null;
				String packageID = null;
				int packageTime = 0;
				int morningTime = 0;
				int noonTime = 0;
				int nightTime = 0;
				if (result.isSucceeded()) {
					JSONArray tmpArray = obj.optJSONArray("recommendations");
					recommendations = new ArrayList<YKRecommendation>();
					if (tmpArray != null)
						for (int i = 0; i < tmpArray.length(); i++) {
							try {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								recommendations.add(YKRecommendation.parse(tmpObject));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					// getJSONArray throws when available_recommendations is missing, which leaves
					// times null. An empty array also leaves it null, so callers see null rather
					// than an empty list.
					try {
						JSONArray arrayTimes = obj.getJSONArray("available_recommendations");
						if (arrayTimes != null && arrayTimes.length() > 0) {
							times = new ArrayList<Integer>();
							for (int i = 0; i < arrayTimes.length(); i++) {
								times.add((Integer)arrayTimes.get(i));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// optString gives an empty string and optInt gives 0 for absent keys, so
						// these reads fall back to defaults rather than throwing.
						packageID = obj.optString("package_id");
					} catch (Exception e) {
					}
					
					try {
						packageTime = obj.optInt("package_time");
					} catch (Exception e) {
					}
					
					try {
						morningTime = obj.optInt("morning_time");
					} catch (Exception e) {
					}
					
					try {
						noonTime = obj.optInt("noon_time");
					} catch (Exception e) {
					}
					
					try {
						// The afternoon_time value is what reaches the callback as nightTime.
						nightTime = obj.optInt("afternoon_time");
					} catch (Exception e) {
					}
				}
				// On failure every value passed on is null or 0.
				if (callback != null)
					callback.callback(result, recommendations, times, packageID, packageTime, morningTime, noonTime, nightTime);
			}
		});
	}

	public boolean hasNew() {
		return hasNew;
	}

	/**
	 * 初始化开始自动刷新
	 *
	 * **/
	public void initRefreshCenter() {
		// Removes the previous center's pending post first, so repeated calls keep a single
		// polling loop.
		onDestory();
		center = new RefreshCenter();
	}

	/**
	 * 销毁的时候调用这个方法
	 *
	 * **/
	public void onDestory() {
		if (center != null) {
			// Only the pending post is cancelled and center stays set, so a request already in
			// flight still reaches its callback and may change hasNew.
			mHandler.removeCallbacks(center);
		}
	}

	public class RefreshCenter implements Runnable {
		public RefreshCenter() {
			// Calling run from the constructor fires the first poll at once, on the constructing
			// thread, so creating a RefreshCenter is what starts the loop.
			run();
		}
		@Override
		public void run() {
			// Rescheduling before the request keeps the loop running whether or not this poll
			// succeeds, and removeCallbacks in onDestory is the only thing that stops it.
			mHandler.postDelayed(this, 60000);// 每分钟请求一次
			YKRecommendationManager.getInstance().requestRecommendations(0, new YKRecommendationsCallback() {
				@Override
				public void callback(YKResult result,
						ArrayList<YKRecommendation> recommendations,
						ArrayList<Integer> times, String packageID,
						int packageTime, int morningTime, int noonTime,
						int nightTime) {
					if (result.isSucceeded()) {
						// The stored id is overwritten below, so hasNew stays true only until the
						// next successful poll returns the same id. The first poll (none stored) finds
						// nothing new.
						if (TextUtils.isEmpty(AppUtil.getRefreshPacakgeId(AppContext.getInstance())) || AppUtil.getRefreshPacakgeId(AppContext.getInstance()).equals(packageID)) {//相等，没有最新
							hasNew = false;
						} else {//不相等，有最新
							hasNew = true; 
							// The loader is given the package time only when a new package id is
							// seen.
							YKRecommendationLoader.getInstance().setPackageTime(packageTime);
						}
						// The id is saved on every successful poll, new or not, so the next
						// comparison is made against this one.
						AppUtil.saveRefreshPacakgeId(AppContext.getInstance(), packageID);
						System.out.println("YKRecommendationManager -------------- requestRecommendations pacakgeId = " + AppUtil.getRefreshPacakgeId(AppContext.getInstance()));
					}
				}
			});
			System.out.println("YKRecommendationManager -------------- requestRecommendations");
		}
	}
}
