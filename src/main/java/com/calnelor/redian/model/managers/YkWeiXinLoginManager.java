/*
 * Performs the WeChat sign-in exchange as two chained GET requests. requestGetWeixinToken trades
 * an authorization code for an access token and openid. requestGetWeixinInfo runs it first and, on
 * success, uses that token and openid to fetch the user profile and build an AuthorUser with type
 * weixin. Both steps parse UTF-8 JSON from the raw response bytes, and an empty body or unreadable
 * JSON ends in the caller's CallBackFaile.
 */
package com.calnelor.redian.model.managers;

import android.util.Log;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.login.AuthorUser;
import com.calnelor.redian.login.WeiXinInfoCallBack;
import com.calnelor.redian.login.WeiXinToken;
import com.calnelor.redian.login.WeiXinTokenCallBack;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.AsyncHttpMethod;
import com.calnelor.redian.model.http.CallBack;
import com.calnelor.redian.model.http.YKHttpTask;
import com.calnelor.redian.model.managers.base.YKManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YkWeiXinLoginManager extends YKManager {
	private static YkWeiXinLoginManager singleton = null;
	private static Object lock = new Object();

	public static YkWeiXinLoginManager getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YkWeiXinLoginManager();
			}
		}
		return singleton;
	}

	/** WeChat's sign-in server: the weixin_api_base setting. */
	private String getWeixinBase() {
		return AppContext.getInstance().getString(R.string.weixin_api_base);
	}

	/**
	 * 获取微信token
	 * 
	 * @param code
	 * @param callBack
	 */
	public void requestGetWeixinToken(String code, final WeiXinTokenCallBack callBack) {
		// The query carries the app credentials, the authorization code from the sign-in step, and
		// grant_type=authorization_code.
		String getTokenUrl = getWeixinBase() + "/sns/oauth2/access_token?"
				+ "appid="
				+ "YOUR_WEIXIN_APP_ID"
				+ "&secret="
				+ "YOUR_WEIXIN_APP_SECRET"
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";
		// callBack is invoked without a null check, so callers must pass one.
		AsyncHttpMethod.requestByGet(getTokenUrl, null, new CallBack() {

			@Override
			public void success(YKHttpTask task, byte[] bt, HashMap<String, String> headers,
					YKResult result) {
				// An empty or missing body counts as a failure, and the if/else keeps it from also
				// being parsed.
				if (bt == null || bt.length == 0) {
					callBack.CallBackFaile();
				}
				else {
					WeiXinToken token = new WeiXinToken();
					try {
						JSONObject obj = new JSONObject(new String(bt, "UTF-8"));
						// WeChat's error answer (errcode, errmsg) has no access_token: a failure.
						String access_token = obj.getString("access_token");
						token.setAccess_token(access_token);
						// openid is read leniently and becomes an empty string if absent. The
						// profile request then sends that empty value.
						String openid = obj.optString("openid");
						token.setOpenid(openid);
						callBack.TokenCallBackSuccess(token);

					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
						// Each failure path ends in CallBackFaile, so the caller is told whether
						// the step succeeded or failed.
						callBack.CallBackFaile();
					} catch (JSONException e) {
						callBack.CallBackFaile();
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void requestGetWeixinInfo(String code, final WeiXinInfoCallBack callBack) {
		// The profile request starts only after the token callback succeeds. A token failure is
		// logged and forwarded to the caller's failure callback.
		requestGetWeixinToken(code, new WeiXinTokenCallBack() {

			@Override
			public void TokenCallBackSuccess(WeiXinToken token) {
				// The token and openid from the first step are the only inputs to the profile
				// request.
				String getInfourl = getWeixinBase() + "/sns/userinfo?" + "access_token="
						+ token.getAccess_token() + "&openid=" + token.getOpenid();

				AsyncHttpMethod.requestByGet(getInfourl, null, new CallBack() {

					@Override
					public void success(YKHttpTask task, byte[] bt,
							HashMap<String, String> headers, YKResult result) {
						if (bt == null || bt.length == 0) {
							callBack.CallBackFaile();
							return;
						}
						try {
							AuthorUser info = new AuthorUser();
							JSONObject infoobj = new JSONObject(new String(bt, "utf-8"));

							// openid is required in the profile reply, and its absence throws a
							// JSONException that fails the sign-in. nickname and headimgurl fall
							// back to empty strings instead.
							String openid = infoobj.getString("openid");
							info.setUser_id(openid);
							String nickname = infoobj.optString("nickname");
							info.setNickname(nickname);
							String headimgurl = infoobj.optString("headimgurl");
							info.setAvatar_url(headimgurl);
							// The access token comes from the first request, not from the profile
							// reply, and type is always set to weixin.
							info.setAccess_token(token.getAccess_token());
							info.setType("weixin");

							callBack.InfoCallBackSuccess(info);
						} catch (UnsupportedEncodingException e) {
							callBack.CallBackFaile();
							e.printStackTrace();
						} catch (JSONException e) {
							callBack.CallBackFaile();
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void CallBackFaile() {
				Log.e("----------code", "faile----");
				callBack.CallBackFaile();
			}
		});
	}
}
