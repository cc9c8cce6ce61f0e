/*
 * Sends a registration request. The non-empty account fields become form parameters and are posted
 * together with the avatar file through the inherited postFile, and the caller's callback receives
 * only the YKResult. A single instance is created lazily by getInstnace under a lock.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册过程
 */

public class YKRegisterManager extends YKManager {
	private final static String TAG = YKRegisterManager.class.getSimpleName();

	private static final String PATH = "/passport/register";

	private static YKRegisterManager singleton = null;
	private static Object lock = new Object();

	// 唯一实例
	public static YKRegisterManager getInstnace() {
		// Creation happens inside the lock, so concurrent first calls share one instance.
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKRegisterManager();
			}
		}
		return singleton;
	}

	// 私有构造函数，避免被实例化
	private YKRegisterManager() {
		Log.d(TAG, "constructor");
	}

	/**
	 * 请求注册<br/>
	 * <p>
	 * <b>URL:</b>/passport/register
	 * 
	 * @param userName
	 *            用户名
	 * @param nickName
	 *            昵称
	 * @param passWord
	 *            密码
	 * @param passWordAgain
	 *            密码确认
	 * @param filePath
	 *            头像文件路径
	 * @param callback  
	 *            回调
	 * @return 请求任务
	 */
	public YKHttpTask requestRegister(String userName, String nickName,
			String passWord, String passWordAgain, String filePath,
			final YKGeneralCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty or null fields are left out entirely instead of being sent as empty values.
		if (!TextUtils.isEmpty(userName))
			params.put("username", userName);

		if (!TextUtils.isEmpty(passWord))
			params.put("password", passWord);

		if (!TextUtils.isEmpty(passWordAgain))
			params.put("passwdagain", passWordAgain);
		if (!TextUtils.isEmpty(nickName))
			params.put("nickname", nickName);

		String url = getBase() + PATH;
	
		return super.postFile(url, params, filePath, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject obj, YKResult result) {
				printJson("requestRegister", obj);
				// The response body is only logged. The callback gets the result alone, and a null
				// callback is ignored.
				if (callback != null)
					callback.callback(result);
			}
		});
	}
}
