/*
 * Logs in with platform account details by posting them as a JSON object under sns_platform to the
 * login endpoint. Both entry points first store the serialized JSON through AppUtil.saveLoginPara
 * and then send it with postURL4JsonObj. On success the reply is parsed into a LoginUser that
 * replaces the shared AppUtil.loginUser. requestLogin builds the JSON from an AuthorUser and
 * splits success and failure across the two callback methods. requestLoginInfo4Obj takes prebuilt
 * JSON and always calls callback.
 */
package com.calnelor.redian.model.managers;

import android.content.Context;

import com.calnelor.redian.login.AuthorUser;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.Callback;
import com.calnelor.redian.model.managers.base.YKManager;
import com.calnelor.redian.utils.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YKLoginManager extends YKManager {
	private static YKLoginManager singleton = null;
	private static Object lock = new Object();

	public static YKLoginManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKLoginManager();
			}
		}
		return singleton;
	}

	private static final String PATH = "/login";

	public YKHttpTask requestLogin(final Context context,
			final AuthorUser user, final YKLoginCallback callback) {
		return requestLoginInfo(context, user, callback);
	}

	private YKHttpTask requestLoginInfo(final Context context,
			final AuthorUser user, final YKLoginCallback callback) {

		String url = getBase() + PATH;

		// A failed put is only logged, so the object may be sent with fewer fields instead of the
		// login being aborted.
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", user.getAccess_token());
			obj.put("nickname", user.getNickname());
			obj.put("user_id", user.getUser_id());
			obj.put("avatar_url", user.getAvatar_url());
			obj.put("type", user.getType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is saved before the request is sent, so it is stored even if the login then
		// fails.
		AppUtil.saveLoginPara(context, obj.toString());
		HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
		params.put("sns_platform", obj);

		return super.postURL4JsonObj(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				// Success also needs a non-null reply, since the user is parsed from it.
				if (response.isSucceeded() && result != null) {
					LoginUser user = new LoginUser();
					user.paseUser(result);
					// AppUtil.loginUser is set before the callback runs, so the callback can
					// already read the new user from it.
					AppUtil.loginUser = user;
					if (callback != null) {
						callback.callback(response, user);
					}
				} else {
					// Failures go to callbackFaile with the reply's message field (the result's
					// message when no reply or no message field came), and callback is not called.
					if (callback != null) {
						try {
							callback.callbackFaile(result == null ? response.getMessage() : result.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
							callback.callbackFaile(response.getMessage());
						}
					}
				}

			}
		});
	}

	public YKHttpTask requestLoginInfo4Obj(final Context context,
			final JSONObject platformsJson, final YKLoginCallback callback) {
		String url = getBase() + PATH;
		// platformsJson must not be null, because it is serialized here before the request is
		// built.
		AppUtil.saveLoginPara(context, platformsJson.toString());
		HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
		params.put("sns_platform", platformsJson);

		return super.postURL4JsonObj(url, params, new Callback() {
			@Override
			public void doCallback(YKHttpTask task, JSONObject result,
					YKResult response) {
				LoginUser user = null;
				// Here success alone decides: on failure the user stays null, and callback is
				// called either way.
				if (response.isSucceeded()) {
					user = new LoginUser();
					user.paseUser(result);
					AppUtil.loginUser = user;
				}
				if (callback != null) {
					callback.callback(response, user);
				}
			}
		});
	}
}
