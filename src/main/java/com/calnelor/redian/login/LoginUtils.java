/*
 * Runs QQ, WeChat and Weibo sign-in for one Context. QQ and Weibo turn the results into an
 * AuthorUser (nickname, id, avatar URL, access token and a type tag of "qq" or "sina_weibo") and
 * pass it to the matching listener. SDK errors and cancels go to that listener's failure method.
 * WeChat only sends an auth request, and nothing in this class receives the reply. The Tencent
 * instance made in the constructor is shared by qqLogin and loginOut.
 */
package com.calnelor.redian.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calnelor.fmyoudian.R;

import org.json.JSONObject;

public class LoginUtils {
	/**
	 * qqLogin and weiboLogin cast this to Activity, so it must be one for those calls.
	 */
	private Context ctxContext;
	/** 微博 Web 授权类，提供登陆等功能  */
	private AuthInfo mAuthInfo;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    
    private Tencent mTencent;
	public LoginUtils(Context ctxContext){
		this.ctxContext = ctxContext;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctxContext);
	}
	
	/**
	 * Works in two steps: the login returns an openid, then a profile request fills in the name
	 * and avatar; a failure at either step calls QQLoginFaile.
	 */
	public void qqLogin(final QQLoginSuccessListener listener){
		final QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", ctxContext);
		IUiListener listeners = new IUiListener() {
			@Override
			public void onError(UiError e) {
				listener.QQLoginFaile();
			}

			@Override
			public void onComplete(Object response) {
				JSONObject jsobj = (JSONObject)response;
				// The openid is captured here so the inner profile callback can use it as the user
				// id.
				final String openid = jsobj.optString("openid");
				Log.e("----qqopenid--------", openid);
                // The profile request uses the token held by mQQAuth.
                UserInfo mInfo = new UserInfo(ctxContext, mQQAuth.getQQToken());
                mInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError e) {
                    	listener.QQLoginFaile();
                    }

                    @Override
                    public void onComplete(final Object response) {
                    	JSONObject obj = (JSONObject) response;
                    	Log.e("----qq--------", obj.toString());
                    	String qq_name =obj.optString("nickname");
                    	// optString returns an empty string for a missing key, so missing profile
                    	// fields become "" rather than null.
                    	String qq_image_url =obj.optString("figureurl_qq_2");
                    	String qq_token =mQQAuth.getQQToken().getAccessToken();
                    	AuthorUser user = new AuthorUser();
                    	user.setNickname(qq_name);
                    	user.setUser_id(openid);
                    	user.setAvatar_url(qq_image_url);
                    	user.setAccess_token(qq_token);
                    	user.setType("qq");
					    listener.QQLoginSuccess(user);
                    }

                    @Override
                    public void onCancel() {
                    	listener.QQLoginFaile();
                    }
                });
                        
			}

			@Override
			public void onCancel() {
				listener.QQLoginFaile();
			}
		};
		mTencent.loginWithOEM((Activity) ctxContext, "all", listeners, "10000144",
                "10000144", "xxxx");
	}
	/**
	 * If WeChat is not installed it only shows a toast; otherwise it registers the app id and
	 * sends a SendAuth request.
	 */
	public void weixinLogin(Activity activity){
		IWXAPI weixing_api;
		weixing_api = WXAPIFactory.createWXAPI(ctxContext, "YOUR_WEIXIN_APP_ID", true);
		if(!weixing_api.isWXAppInstalled()){
			Toast.makeText(ctxContext, R.string.uninstall_weixin, Toast.LENGTH_SHORT).show();
			
		}else{
			// 将应用的appid注册到微信
	        weixing_api.registerApp("YOUR_WEIXIN_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
	        // Asks for profile-level access; WeChat echoes the state value back in its reply.
	        req.scope = "snsapi_userinfo";
	        req.state = "wechat_sdk_demo_test";
	        weixing_api.sendReq(req);
		}
	}
	//检查是否安装了微信
	public boolean isWeiXinInstalled(Context context){
		IWXAPI weixing_api;
		// Same install check as weixinLogin, but using the Context passed in.
		weixing_api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		if(!weixing_api.isWXAppInstalled()){
			return false;
		}
		return true;
	}
	/**
	 * Runs web authorization, and on a valid token fetches the Weibo profile by uid to build the
	 * AuthorUser.
	 */
	public void weiboLogin(final WeiBoLoginSuccessListener listener){
		// 创建微博实例
		mAuthInfo = new AuthInfo(ctxContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Kept in mSsoHandler so the caller can get it through getmSsoHandler.
        mSsoHandler = new SsoHandler((Activity) ctxContext, mAuthInfo);
        						mSsoHandler.authorizeWeb(new WeiboAuthListener() {
				
				@Override
				public void onWeiboException(WeiboException e) {
				    Toast.makeText(ctxContext,
				            "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
				    listener.WeiBoLoginFaile();
				}
				
				@Override
				public void onComplete(Bundle values) {
				    // 从 Bundle 中解析 Token
				    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				    if (mAccessToken.isSessionValid()) {
				        
				        UsersAPI mUsersAPI = new UsersAPI(ctxContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
						// A uid that is not numeric throws NumberFormatException out of this
						// callback.
						long uid = Long.parseLong(mAccessToken.getUid());
						mUsersAPI.show(uid, new RequestListener() {
							
							@Override
							public void onComplete(String response) {
								// An empty response calls neither WeiBoLoginSuccess nor
								// WeiBoLoginFaile.
								if (!TextUtils.isEmpty(response)) {
						            User user;
						            user = User.parse(response);
									AuthorUser auser = new AuthorUser();
									auser.setAvatar_url(user.getAvatar_large());
									auser.setAccess_token(mAccessToken.getToken());
									auser.setUser_id(user.getId());
									auser.setNickname(user.getScreen_name());
									auser.setType("sina_weibo");
									Log.e("------user",user.toString());
									listener.WeiBoLoginSuccess(auser);
						        }
							}
							
							@Override
							public void onWeiboException(WeiboException arg0) {
								Log.e("------user----", arg0.getMessage());
								listener.WeiBoLoginFaile();
							}
						});
				    } else {
				        // If a code came back it is added to the toast, e.g. the failure text plus
				        // "\nObtained the code: abc".
				        String code = values.getString("code");
				        String message = ctxContext.getString(R.string.weibosdk_demo_toast_auth_failed);
				        if (!TextUtils.isEmpty(code)) {
				            message = message + "\nObtained the code: " + code;
				        }
				        Toast.makeText(ctxContext, message, Toast.LENGTH_LONG).show();
				        listener.WeiBoLoginFaile();
				    }
				}
				
				@Override
				public void onCancel() {
				    Toast.makeText(ctxContext, 
				            R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
				    listener.WeiBoLoginFaile();
				}
        });
	}
	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}
	public void setmSsoHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}
	
	/**
	 * Logs out of QQ only; Weibo and WeChat state is left as it is.
	 */
	public void loginOut(){
		if (mTencent != null){
			mTencent.logout(ctxContext);
		}
			
	}
	//微博登陆回调
	public interface WeiBoLoginSuccessListener{
		public void WeiBoLoginSuccess(AuthorUser user);
		public void WeiBoLoginFaile();
	}
	//QQ登陆回调
	public interface QQLoginSuccessListener{
		public void QQLoginSuccess(AuthorUser user);
		public void QQLoginFaile();
	}
}
