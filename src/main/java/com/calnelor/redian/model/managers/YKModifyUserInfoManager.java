/*
 * Updates a user's nickname and sends a file along with it, all through postFile to the passport
 * user-info endpoint. On a successful reply with a body, the returned user is parsed into a
 * LoginUser that replaces the shared AppUtil.loginUser. The caller's loginCallback then gets the
 * result with that user, or with null on failure.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;
import com.calnelor.redian.utils.AppUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class YKModifyUserInfoManager extends YKManager {
	private static final String TAG = YKModifyUserInfoManager.class
			.getSimpleName();
	private static YKModifyUserInfoManager singleton = null;
	private static Object lock = new Object();

	public static YKModifyUserInfoManager getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKModifyUserInfoManager();
			}
		}
		return singleton;
	}

	private YKModifyUserInfoManager() {
		Log.d(TAG, "constructor");
	}

	private static final String PATH = "/passport/edit_userinfo";

	public YKHttpTask requestModifyUserInfo(String userId, String nickName,
			String filePath, final ILoginCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty id or nickname is omitted, so a call may send only one of them.
		if (!TextUtils.isEmpty(userId)) {
			params.put("user_id", userId);
		}
		if (!TextUtils.isEmpty(nickName)) {
			params.put("nickname", nickName);
		}

		String url = getBase() + PATH;

		// filePath goes to postFile apart from the form map, and postFile decides how a null or
		// empty path is handled.
		return super.postFile(url, params, filePath, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				
				printJson("requestRegister", result);
				printJson("requestRegister", result);
				LoginUser user = null;
				if (response.isSucceeded() && result != null) {
					user = new LoginUser();
					user.paseUser(result);
					AppUtil.loginUser = user;
				}
				if (callback != null) {
					callback.loginCallback(response, user);
				}
			}
		});
	}

}
