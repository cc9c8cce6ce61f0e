/*
 * Requests the discovery page ads by posting to the advertise path with no parameters. In the
 * response callback, the "ads" array is parsed entry by entry into YKAd objects. The list is
 * passed to the YKDiscoveryADCallback with the YKResult. The single shared instance comes from
 * getInstnace.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页广告 请求manager
 *
 */
public class YKDiscoveryADManager extends YKManager{
	
	public static final int COUNT = 20;
	
	private static final String TAG = YKDiscoveryADManager.class.getSimpleName();
	private static final String PATH = "/2.0/discovery/advertise";
	
	private static YKDiscoveryADManager singleton = null;
	private static Object lock = new Object();

	public static YKDiscoveryADManager getInstnace(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKDiscoveryADManager();
			}
		}
		return singleton;
	}

	private YKDiscoveryADManager() {
		Log.d(TAG, "constructor");
	}
	
	public YKHttpTask requestDiscoveryAd(final YKDiscoveryADCallback callback){
		String url = getBase()+PATH;
		// Null parameters are passed, since this request needs no arguments.
		return super.postURL(url, null, new Callback() {
			
			@Override
			public void doCallback(YKHttpTask task, JSONObject object,
					YKResult result) {
				printJson("requestDiscoveryAd", object);
				// Null on failure or when "ads" is missing, but an empty list when the array is
				// present and empty.
				ArrayList<YKAd> ads = null;
				if (result.isSucceeded()) {
					JSONArray tmpArray = object.optJSONArray("ads");
					if(tmpArray != null){
						ads = new ArrayList<YKAd>();
						for (int i = 0; i < tmpArray.length(); i++) {
							// A bad ad entry is skipped without dropping the ones parsed before or
							// after it.
							try {
								JSONObject tmpObject = tmpArray.getJSONObject(i);
								ads.add(YKAd.parse(tmpObject));
							} catch (Exception e) {
                               e.printStackTrace();
							}
						}
					}
				}
				if(callback != null){
					callback.callback(result, ads);
				}
			}
		});
		
	}

}
