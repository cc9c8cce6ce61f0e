/*
 * Shows a login screen with QQ, Weibo and WeChat buttons plus a close button. For QQ and Weibo,
 * LoginUtils first yields a third-party AuthorUser, which YKLoginManager.requestLogin exchanges
 * for an app LoginUser. On success, sendLoginData broadcasts the user JSON, saves it and closes
 * the screen. onActivityResult forwards activity results to the Weibo SsoHandler held by
 * LoginUtils so that the Weibo authorization can finish.
 */
package com.calnelor.redian.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.YKLoginCallback;
import com.calnelor.redian.model.managers.YKLoginManager;
import com.calnelor.redian.utils.AppUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String ACTION_NAME = "com.calnelor.login.success";

	private LoginUtils loginUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		// Kept in a field rather than created per click because onActivityResult later reads the
		// SsoHandler that the Weibo flow stored on this same instance.
		loginUtil = new LoginUtils(this);
		initViews();
		super.onCreate(savedInstanceState);
	}

	private void initViews(){
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		try {
			container.setBackgroundResource(R.drawable.login_bg);
		}catch (Throwable e){
			// the background is optional, e.g. when the image cannot be loaded
		}

		ImageView qqLogin = (ImageView) findViewById(R.id.qq_login);
		qqLogin.setOnClickListener(this);
		ImageView weixinLogin = (ImageView) findViewById(R.id.weixin_login);
		weixinLogin.setOnClickListener(this);
		ImageView weiboLogin = (ImageView) findViewById(R.id.weibo_login);
		weiboLogin.setOnClickListener(this);
		ImageView close = (ImageView) findViewById(R.id.login_delete);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_delete:
			finish();
			break;
		case R.id.qq_login:
			loginUtil.qqLogin(new LoginUtils.QQLoginSuccessListener() {

				@Override
				public void QQLoginSuccess(AuthorUser user) {
					Log.e("----------------", user.toString());
					// On success the screen broadcasts, saves and closes; on failure it shows the
					// returned message and stays open so the user can retry.
					YKLoginManager.getInstance().requestLogin(LoginActivity.this, user, new YKLoginCallback() {
						@Override
						public void callback(YKResult result, LoginUser user) {
							sendLoginData(user);
							Toast.makeText(LoginActivity.this, R.string.login_sucess, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void callbackFaile(String failMessage) {
							Toast.makeText(LoginActivity.this, failMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void QQLoginFaile() {
					Toast.makeText(LoginActivity.this, R.string.login_faile, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.weibo_login:
			loginUtil.weiboLogin(new LoginUtils.WeiBoLoginSuccessListener() {

				@Override
				public void WeiBoLoginSuccess(AuthorUser user) {
					// Follows the same server exchange and result handling as the QQ branch.
					YKLoginManager.getInstance().requestLogin(LoginActivity.this, user, new YKLoginCallback() {
						@Override
						public void callback(YKResult result, LoginUser user) {
							sendLoginData(user);
							Toast.makeText(LoginActivity.this, R.string.login_sucess, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void callbackFaile(String failMessage) {
							Toast.makeText(LoginActivity.this, failMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void WeiBoLoginFaile() {
					Toast.makeText(LoginActivity.this, R.string.login_faile, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.weixin_login:
			// No listener is passed, so the WeChat outcome is not handled in this class.
			loginUtil.weixinLogin(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// An enter animation of 0 means none is played; only the exit animation is applied.
		overridePendingTransition(0, R.anim.comment_dialog_out_anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null until a Weibo login has been started (for example, when only QQ was used), so the
		// forward is skipped then.
		SsoHandler mSsoHandler = loginUtil.getmSsoHandler();
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendLoginData(LoginUser user) {
		Intent mIntent = new Intent(ACTION_NAME);
		// Restricting the broadcast to this package keeps the login JSON from reaching other apps'
		// receivers.
		mIntent.setPackage(getPackageName());
		mIntent.putExtra("login_data", user.getJsonData().toString());
		sendBroadcast(mIntent);
		AppUtil.saveLoginInfo(this, user);
		// Closing here means both successful login branches end the activity without any further
		// step in their callbacks.
		finish();
	}
}
