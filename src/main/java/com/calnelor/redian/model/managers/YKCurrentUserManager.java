/*
 * Tracks whether a user is logged in and announces a successful login. sendLoginData broadcasts
 * the user's JSON within the app's own package, calls the pending ILoginCallback once, and saves
 * the login through AppUtil. Login state itself lives in AppUtil.loginUser, not in this class.
 */
package com.calnelor.redian.model.managers;

import android.app.Activity;
import android.content.Intent;

import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.utils.AppUtil;

/**
 * 当前用户Manager
 *
 */
public class YKCurrentUserManager {
	
	private static final String ACTION_NAME = "com.calnelor.login.success";
	private static YKCurrentUserManager mInstance = null;
	
	private static Object lock = new Object();
	//登陆后回调
	private ILoginCallback mCallback;
	
	public ILoginCallback getCallback() {
		return mCallback;
	}

	public void setCallback(ILoginCallback callback) {
		this.mCallback = callback;
	}

	public static YKCurrentUserManager getInstance(){
		synchronized (lock) {
			if(mInstance == null){
				mInstance = new YKCurrentUserManager();
			}
		}		
		return mInstance;
	}
	
	private YKCurrentUserManager(){
		
	}
	
	/**
	 * Reads the static AppUtil.loginUser, so the answer changes only when AppUtil's field changes.
	 */
	public boolean isLogin(){
		if(AppUtil.loginUser == null){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 广播登陆成功后的数据
	 * 
	 * @param activity
	 * @param user
	 */
	public void sendLoginData(Activity activity,LoginUser user){
		// Nothing happens, not even the callback, if the user or its JSON data is null.
		if (user != null && user.getJsonData() != null) {
			Intent mIntent = new Intent(ACTION_NAME);
			// Setting the package limits delivery to receivers inside this app.
			mIntent.setPackage(activity.getPackageName());
			mIntent.putExtra("login_data", user.getJsonData().toString());
			// 发送广播
			activity.sendBroadcast(mIntent);
			//调用回调方法
			YKResult result = new YKResult();
			result.succeed();
			ILoginCallback callback = getCallback();
			if(callback != null){
				callback.loginCallback(result, user);
			}
			// Cleared after one use, so a callback set before login fires at most once.
			setCallback(null);//用完就释放
			// The login is saved after the broadcast and the callback have run.
			AppUtil.saveLoginInfo(activity, user);
		}
	}

}
