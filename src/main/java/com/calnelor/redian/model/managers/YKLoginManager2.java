/*
 * Logs in with a username and password through a lazily created singleton. requestLogin posts the
 * credentials as form parameters to the passport login endpoint. When the reply succeeds and has a
 * body, it is parsed into a LoginUser that is stored in the shared AppUtil.loginUser. The caller's
 * loginCallback then receives the result with that user, or with null otherwise.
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

public class YKLoginManager2 extends YKManager {
	private static final String TAG = YKLoginManager2.class.getSimpleName();
	private static YKLoginManager2 singleton = null;
	private static Object lock = new Object();

	public static YKLoginManager2 getInstnace() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKLoginManager2();
			}
		}
		return singleton;
	}

	private YKLoginManager2() {
		Log.d(TAG, "constructor");
	}

	private static final String PATH = "/passport/login";

	public YKHttpTask requestLogin(String userName, String passWord,
			final ILoginCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty name or password is left out rather than sent blank, so a missing credential is
		// reported only through the reply.
		if (!TextUtils.isEmpty(userName)) {
			params.put("username", userName);
		}
		if (!TextUtils.isEmpty(passWord)) {
			params.put("password", passWord);
		}

		String url = getBase() + PATH;
		return super.postURL(url, params, new Callback() {

			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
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
