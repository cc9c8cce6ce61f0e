/*
 * Shares a topic to Weibo as text plus one image through the Weibo SDK, from one shared instance
 * that also receives the SDK's share responses. init must run first, since it binds the activity
 * and creates and registers the share API that later calls use. sendMultiMessage picks the topic's
 * first image URL and downloads it when present. It then reduces the image to a Bitmap and passes
 * it to sendShare, which builds the message and sends it with the stored access token. The
 * activity forwards onCreate, onNewIntent and onActivityResult here, and onResponse toasts the
 * outcome.
 */
package com.calnelor.redian.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;

public class ShareSinaManager implements IWeiboHandler.Response {
	private Activity mContext;
	
	private static ShareSinaManager mShareSinaManager;
	public static ShareSinaManager getInstance() {
		if (mShareSinaManager == null) {
			mShareSinaManager = new ShareSinaManager();
		}
		return mShareSinaManager;
	}
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	private AuthInfo mAuthInfo;
	
	public void init(Activity context) {
		this.mContext = context;
		mAuthInfo = new AuthInfo(mContext, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The token read here is kept in mAccessToken; sendShare reads the stored token again
		// rather than using this field.
		mAccessToken = SinaAccessTokenKeeper.readAccessToken(mContext);
		
		// The same app key is used here and in both AuthInfo objects.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
		mWeiboShareAPI.registerApp();
		
		Log.d("ShareSinaManager", "registerApp done");
	}
	/** 微博分享 **/
	public void sendMultiMessage(final YKTopic ykTopic,final Bitmap defaultShareImage) {

		// The topic needs a non-null thumbnail and at least one image, since both are dereferenced
		// before any check.
		Log.d("ShareSinaManager", "xxxx"+ykTopic.getmThumbnail().getmURL());
		String title = ykTopic.getmTitle();
		String desc = ykTopic.getMsub_title();
		String pageUrl = ykTopic.getmURL();
		String imageUrl = ykTopic.getmImages().get(0).getmURL();
		
		// An empty first image URL skips the download and shares defaultShareImage. That image
		// must then not be null, because sendShare reads its width.
		if(TextUtils.isEmpty(imageUrl)) {
			sendShare(defaultShareImage, title, desc, pageUrl);
			return;
		}
		// The download is asynchronous, so sendMultiMessage returns before the share is sent; the
		// callback converts whatever arrived and shares it.
		YKImageManager.getInstance().requestImage(imageUrl, new com.calnelor.redian.model.image.Callback() {
			public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
				Log.d("ShareSinaManager", "do request");
				// 处理下载图片
				Log.d("ShareSinaManager", "load successed");
				Bitmap shareImage = handleDownloadedImage(bitmap);
				sendShare(shareImage, title, desc, pageUrl);
				Log.d("ShareSinaManager", "sendRequest done");
			}
		});
	}
	/** 微博分享 **/
	public void sendShare(final Bitmap bitmap,final String title,final String desc,String pageUrl) {
		// bitmap must be non-null, because its width is read for logging before it is attached.
		ImageObject imageObject = new ImageObject();
		
		Log.d("ShareSinaManager", "Image Width = "+bitmap.getWidth());
		imageObject.setImageObject(bitmap);

		// The text combines title, desc and pageUrl through getTextObj, with the image attached
		// alongside it.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(title, desc, pageUrl);
		weiboMessage.imageObject = imageObject;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		//2.获取微博验证授权信息
		AuthInfo authInfo = new AuthInfo(mContext, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        // The token is read from storage on each share, and an empty string is sent when none is
        // stored; SinaAuthListener stores any token the SDK returns.
        Oauth2AccessToken accessToken = SinaAccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
        
        String token = "";
        if(accessToken != null) {
        	token = accessToken.getToken();
        }
        
		mWeiboShareAPI.sendRequest(mContext, request, authInfo, token, new SinaAuthListener());
        Log.d("ShareSinaManager", "sendRequest done");
	}
	/**
	 * Passed to sendRequest. onComplete stores the parsed token through the application context,
	 * so the next sendShare picks it up; exceptions are ignored and cancel shows a toast.
	 */
	public class SinaAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // mContext must still be set when the SDK calls back, or this throws
            // NullPointerException.
            SinaAccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), mAccessToken);
            
        }
        @Override
        public void onWeiboException(WeiboException e) {
        }
        @Override
        public void onCancel(){
        	Toast.makeText(mContext, mContext.getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
        }
    }

	public TextObject getTextObj(String title,String desc, String url) {
		TextObject textObject = new TextObject();
		// Title, share_split, desc, the channel tag and, after a space, the URL. A null title or
		// desc appears as the text "null".
		textObject.text = title + mContext.getString(R.string.share_split) + desc + "@ExampleChannel " + url;
		return textObject;
	}
	
	/**
	 * The Weibo response is handled only when savedInstanceState is non-null, and the method
	 * returns true either way.
	 */
	public boolean onCreate(Bundle savedInstanceState, Intent getIntent) {
		if (savedInstanceState != null) {
			// Responses handled here go to this object's onResponse, which toasts the outcome.
			boolean result = mWeiboShareAPI.handleWeiboResponse(getIntent, this);
			System.out.println("dqian   handleWeiboResponse result " + result);
		}
		return true;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注意：SsoHandler 仅当 SDK 支持 SSO 时有效
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		return true;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 shows the success toast, 1 the cancel toast and 2 the network-error message; any
		// other code shows nothing.
		switch (baseResp.errCode) {
			case 0:
				Toast.makeText(mContext, R.string.share_successed, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, R.string.share_cancle, Toast.LENGTH_SHORT).show();;
				break;
			case 2:
				Toast.makeText(mContext, mContext.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	public boolean onNewIntent(Intent intent){
		// The activity given to init must implement IWeiboHandler.Response, or this cast throws
		// ClassCastException. Responses go to that activity, not to this object's onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) mContext);
		return true;
	}
	
	private Bitmap handleDownloadedImage( YKMultiMediaObject bitmap) {
		Bitmap shareImage = null;
		// A memory image gives its bitmap, a GIF gives its first frame, and null or any other type
		// gives the bundled icon_180 drawable, so a failed download still shares an image.
		if (bitmap != null && bitmap instanceof YKMemoryImage) {
			shareImage = ((YKMemoryImage) bitmap).getBitmap();
		} else if(bitmap != null && (bitmap instanceof YKGifObject)) {
			shareImage = ((YKGifObject) bitmap).getFrame(0);
		} else {
			shareImage =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_180);
		}
		return shareImage;
	}
	public void onDestroy(Activity context) {
		// After this, the callbacks below that use mContext must not run. A context that another
		// activity has taken over since stays.
		if (mContext == context) {
			mContext = null;
		}
	}
	
	/*** 授权回调监听器 ** mContext **/
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Toast.makeText(mContext, mContext.getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
		}

		/**
		 * A session-valid token replaces mAccessToken, is saved through SinaAccessTokenKeeper and
		 * is confirmed by a toast.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从这里获取到accessToken信息
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// 验证mAccessToken是否有效且
			if (mAccessToken.isSessionValid()) {// 保存授权结果到SharedPreferences
				SinaAccessTokenKeeper.writeAccessToken(mContext, mAccessToken);

				Toast.makeText(mContext, R.string.auth_successed, Toast.LENGTH_SHORT).show();
			} else {
				// 当您注册的应用程序签名不正确时，就会收到错误Code，请确保签名正确
				String code = values.getString("code");
				String message = mContext.getString(R.string.share_error);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
