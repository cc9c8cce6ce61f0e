/*
 * Receives the WeChat SDK's callbacks: each created or new intent goes to IWXAPI.handleIntent,
 * which calls onReq or onResp here, and the activity finishes right after. A successful sign-in
 * response's code goes to YkWeiXinLoginManager to fetch the WeChat user. The resulting AuthorUser
 * is passed to YKLoginManager.requestLogin, and on success the LoginUser goes to
 * YKCurrentUserManager. Only sign-in responses are acted on; any other response just closes the
 * screen.
 */
package com.calnelor.fmyoudian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.login.AuthorUser;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.login.WeiXinInfoCallBack;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.model.managers.YKLoginCallback;
import com.calnelor.redian.model.managers.YKLoginManager;
import com.calnelor.redian.model.managers.YkWeiXinLoginManager;
import com.calnelor.redian.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its answers (sign-in, share) to <package>.wxapi.WXEntryActivity. This one hands
 * the intent to the IWXAPI and closes; a sign-in's code is turned into the WeChat user, who then
 * logs in to the backend as the QQ and Weibo sign-ins do.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The third argument is the SDK's checkSignature flag, here false.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.handleIntent(getIntent(), this);
		// finish runs right after handleIntent, so the screen never stays up; the login callbacks
		// run later with this activity as their context.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// Any code other than ERR_OK shows the login-failure toast and makes no request.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				YkWeiXinLoginManager.getInstance().requestGetWeixinInfo(((SendAuth.Resp) resp).code,
						new WeiXinInfoCallBack() {
							@Override
							public void InfoCallBackSuccess(AuthorUser user) {
								login(user);
							}

							@Override
							public void CallBackFaile() {
								Toast.makeText(WXEntryActivity.this, R.string.login_faile, Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(this, R.string.login_faile, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	private void login(AuthorUser user) {
		YKLoginManager.getInstance().requestLogin(this, user, new YKLoginCallback() {
			@Override
			public void callback(YKResult result, LoginUser user) {
				// The callback's user parameter shadows the AuthorUser argument, so the backend's
				// LoginUser is the one stored.
				YKCurrentUserManager.getInstance().sendLoginData(WXEntryActivity.this, user);
				ToastUtils.showToastInCenter(WXEntryActivity.this, "登录成功");
			}

			@Override
			public void callbackFaile(String message) {
				// A backend failure shows its message as given.
				Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
