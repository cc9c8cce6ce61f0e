/*
 * Keeps one shared app-wide controller that tracks open activities, routes URLs to screens and
 * remembers pause state. getInstance creates it lazily under a lock and initialises YKURIParser at
 * that moment. showURL, handleURI and showAbout launch screens from the activity given to
 * registerRootActivity, so that call must come first. A notification payload given to
 * setNotificationInfo is held as a target URL until handleNotificationURL shows it once and clears
 * it. onPause records the paused screen's name and time, and a later onResume with the same name
 * sets the refresh flag when more than REFRESH_GAP has passed.
 */
package com.calnelor.redian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.utils.SimpleLoginDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class YKActivityManager implements YKURIHandler{
	private final static String TAG = YKActivityManager.class.getName();
	/**
	 * Activities from addActivity, in the order they were added; entries are matched by identity,
	 * and add does no check, so duplicates are possible.
	 */
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	private static YKActivityManager instance = null;
	private static Object lock = new Object();
	/**
	 * Launch context for URL routing and the about screen; it is set only through
	 * registerRootActivity.
	 */
	private Activity mCurrentacActivity;
	/**
	 * Target URL from the last notification payload that has not been opened yet; null when none
	 * is pending.
	 */
	private String mNotificationURL;
	private boolean mIsNeedRefresh;
	/**
	 * Set only by onPause, together with mCurrentActivityName, and compared by onResume.
	 */
	private long mStopTime;
	private String mCurrentActivityName;
	private SimpleLoginDialog mLoginDialog;
	private static final long  REFRESH_GAP =  1000L * 60 * 60; //小时
	
	private YKActivityManager(){
		Log.d(TAG, "constructor");
		mNotificationURL = null;
		mIsNeedRefresh = false;
	}
	
	public void addActivity(Activity activty){
		mActivityList.add(activty);
	}
	
	public void removeActivity(Activity activity){
		// Removes only the first entry that is this same object; an activity not in the list is
		// ignored.
		int i = 0;
		for (i = 0; i < mActivityList.size(); i ++){
			if (mActivityList.get(i) == activity){
				mActivityList.remove(i);
				break;
			}
		}
	}
	
	public void finishAllActivity(){
		if (mActivityList.size() == 0){
			return;
		}
		// Finishes entries from the newest back to the oldest. Each finish is guarded, so one
		// failure does not stop the rest, and the list is emptied afterwards in every case.
		for(int i=mActivityList.size()-1;i>-1;--i){
			try{
				mActivityList.get(i).finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		mActivityList.clear();
	}
	
	public static YKActivityManager getInstance(){
		synchronized (lock) {
			if (null == instance){
				instance = new YKActivityManager();
				// Runs only on first creation, so the URI parser is ready before any instance
				// method can use it.
				YKURIParser.init();
			}
		}
		return instance;
	}
	
	public void registerRootActivity(Activity activity){
		// A null argument keeps the previously registered activity.
		if (null != activity){
			mCurrentacActivity = activity;
		}
	}
	
	public void showMain(Activity fromActivity){
		if (null != fromActivity){
			Intent intent = new Intent(fromActivity, NewHomeActivity.class);
			fromActivity.startActivity(intent);
		}
	}
	
	public void showURL(String url){
		if (null != url){
			// The parser may return null for a URL it cannot route, and then nothing is started.
			Intent intent = YKURIParser.getInstance().handleURL(mCurrentacActivity, url);
			if (null != intent){
				mCurrentacActivity.startActivity(intent);
			}
		}
	}
	
	public void setNotificationInfo(String info){
		if (info != null){
			try{
				JSONObject content = new JSONObject(info);
				// Only the target field is kept. A payload that is not valid JSON is ignored and
				// leaves any pending URL unchanged.
				mNotificationURL  = content.optString("target");
				System.out.println("YKActivityManager setNotificationInfo = "+mNotificationURL);
			}catch(Exception e){
				
			}
		}
	}
	
	public String getNotificationURL(){
		return mNotificationURL;
	}
	
	public void handleNotificationURL(){
		if (mNotificationURL != null){
			System.out.println("YKActivityManager handleNotificationURL = "+mNotificationURL);
			showURL(mNotificationURL);
			// Cleared after showing so that a later call does not open the same target again.
			mNotificationURL = null;
		}
	}

	@Override
	public boolean handleURI(String URI) {
		Intent intent = YKURIParser.getInstance().handleURL(mCurrentacActivity, URI);
		if (null != intent) {
			mCurrentacActivity.startActivity(intent);
			// Returns true only when the parser produced an intent and it was started.
			return true;
		}
		return false;
	}
	
	public boolean hasNotificationURL(){
		return (mNotificationURL != null);
	}
	
	public void showLoginDialog(Activity activity, Context context, int resId, ILoginCallback callback, int openType) {
		SimpleLoginDialog dialog = new SimpleLoginDialog(activity, context, resId, openType);
		dialog.show();
		// The callback goes to YKCurrentUserManager, and the dialog is kept so onLoginDialogResult
		// can forward activity results to it; a later call replaces both.
		YKCurrentUserManager.getInstance().setCallback(callback);
		mLoginDialog = dialog;
	}

	/** Hosts of the login dialog pass their results on here (avatar pick and crop, Weibo SSO). */
	public void onLoginDialogResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any dialog was shown are dropped. mLoginDialog is never
		// cleared, so the most recent dialog keeps receiving them.
		if (mLoginDialog != null) {
			mLoginDialog.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void showAbout(){
		if (null != mCurrentacActivity){
			mCurrentacActivity.startActivity(new Intent(mCurrentacActivity, AboutUsActivity.class));
		}
	}
	
	public void onResume(String name, long time){
		// With REFRESH_GAP at 3,600,000, onPause("X", 1000) followed by onResume("X", 3601001)
		// gives a gap of 3,600,001, so the flag becomes true; a gap of exactly 3,600,000 gives
		// false. An empty name, or a name other than the last paused one, leaves the flag as it
		// was.
		if (!TextUtils.isEmpty(name)) {
			if (name.equals(this.mCurrentActivityName)) {
				if ((time - this.mStopTime) <= REFRESH_GAP) {
					this.mIsNeedRefresh = false;
					return;
				}
				this.mIsNeedRefresh = true;
				return;
			}
			return;
		}
	}
	
	public void onPause(String name, long time) {
		mCurrentActivityName = name;
		mStopTime = time;
	}
	
	public boolean isNeedRefresh() {
		return mIsNeedRefresh;
	}

	/**
	 * Lets callers set or clear the flag directly; apart from this, it changes only on a same-name
	 * onResume.
	 */
	public void setNeedRefresh(boolean isNeedRefresh) {
		mIsNeedRefresh = isNeedRefresh;
	}
	
}
