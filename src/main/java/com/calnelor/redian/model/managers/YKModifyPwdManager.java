/*
 * Changes a user's password through a lazily created singleton. requestModifyPwd posts the user
 * id, the current password and the new password entered twice as form parameters to the passport
 * edit endpoint. The caller's YKGeneralCallBack receives only the result status. No reply data is
 * parsed and no local user state is touched.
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

public class YKModifyPwdManager extends YKManager {
	private static final String TAG = YKModifyPwdManager.class.getSimpleName();
	private static YKModifyPwdManager singleton = null;
	private static Object lock = new Object();

	public static YKModifyPwdManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKModifyPwdManager();
			}
		}
		return singleton;
	}

	private YKModifyPwdManager() {
		Log.d(TAG, "constructor");
	}

	private static final String PATH = "/passport/edit_pass";

	public YKHttpTask requestModifyPwd(String userId, String passWord,
			String newPassWord, String newPassWordAgain,
			final YKGeneralCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each empty argument is omitted rather than sent blank. The two new-password values are
		// not compared here, so a mismatch shows up only in the reply.
		if (!TextUtils.isEmpty(userId)) {
			params.put("user_id", userId);
		}
		if (!TextUtils.isEmpty(passWord)) {
			params.put("password", passWord);
		}
		if (!TextUtils.isEmpty(newPassWord)) {
			params.put("newpassword", newPassWord);
		}
		if (!TextUtils.isEmpty(newPassWordAgain)) {
			params.put("newpswdagain", newPassWordAgain);
		}

		String url = getBase() + PATH;

		return super.postURL(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				printJson("requestRegister", result);
				if (callback != null) {
					callback.callback(response);
				}
			}
		});
	}
}
