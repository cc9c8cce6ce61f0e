/*
 * Drives the login dialog through YKActivityManager.showLoginDialog: account login, refused input,
 * registration with an avatar, and the QQ, Weibo and WeChat sign-ins, each checked against the
 * backend and AppUtil's stored login. setUp clears any stored login and builds a fresh
 * NewHomeActivity as host. open shows the dialog and records the user passed to its callback in
 * called; tests poll called with waitFor because the login requests finish asynchronously. Several
 * tests mimic a new process by nulling AppUtil.loginUser and emptying the default CookieManager
 * store, then check that the stored login comes back and a server session is obtained again.
 */
package com.calnelor.redian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.fmyoudian.wxapi.WXEntryActivity;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKFavoriteManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.calnelor.redian.login.UsersAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login dialog (SimpleLoginDialog) through YKActivityManager.showLoginDialog, against the stand-ins. */
public class LoginDialogTest extends AppTestCase {
	private NewHomeActivity home;
	/**
	 * Null until a login callback fires. JUnit's per-test instance resets it, and the QQ/Weibo
	 * test resets it by hand before its second login.
	 */
	private LoginUser called;

	@Before
	public void setUp() {
		// Logout runs before the activity is built, so NewHomeActivity starts without a user left
		// by an earlier test.
		logout();
		home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/** Forgets the stored login, the in-memory user and the session. */
	public static void logout() {
		AppUtil.clearLoginInfo(RuntimeEnvironment.getApplication());
	}

	/** The login dialog shown by showLoginDialog from host; its callback records the user. */
	private Dialog open(Activity host) {
		// The host is passed both as context and as activity; the avatar picker's results come
		// back to that activity, which the registration test relies on.
		YKActivityManager.getInstance().showLoginDialog(host, host, R.layout.login_dialog_layout, new ILoginCallback() {
			@Override
			public void loginCallback(YKResult result, LoginUser user) {
				called = user;
			}
		}, 1);
		// The newest dialog shown, which is the login dialog just opened by the call above.
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void accountLoginIsBroadcastStoredAndRestored() throws Exception {
		Dialog dialog = open(home);
		type(dialog, R.id.edita, "redian_test");
		type(dialog, R.id.editb, "123456");
		// The click runs at once, but the login request does not, hence the wait on called.
		dialog.findViewById(R.id.login_btn_layout).performClick();
		waitFor(() -> called != null);
		assertEquals("301", called.getYKUser().getmId());
		assertFalse(dialog.isShowing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the login-success notice, which carries the user as JSON in
		// login_data.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.calnelor.login.success", last.getAction());
		assertTrue(last.getStringExtra("login_data").contains("\"301\""));
		// next start, a new process (no user, no cookies): the menu header takes the stored user back
		AppUtil.loginUser = null;
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		NewHomeActivity next = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		// loginUser was nulled above, so a value here can only come from the stored login.
		assertEquals("301", AppUtil.loginUser.getYKUser().getmId());
		TextView name = (TextView) next.findViewById(R.id.user_center_head_name);
		assertEquals(called.getName(), name.getText().toString());
		// and its server session: favourites answer for that user
		YKResult[] favourites = new YKResult[1];
		// The favourites list needs a server session, so success shows the session was regained
		// after the cookies were cleared.
		YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, (r, list) -> favourites[0] = r);
		waitFor(() -> favourites[0] != null);
		assertTrue(favourites[0].getMessage(), favourites[0].isSucceeded());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		Dialog dialog = open(home);
		// An empty account is refused in the dialog's own toast view, not in an Android toast.
		dialog.findViewById(R.id.login_btn_layout).performClick();
		assertEquals("请输入账号", ((TextView) dialog.findViewById(R.id.login_dialog_toast)).getText().toString());
		type(dialog, R.id.edita, "redian_test");
		type(dialog, R.id.editb, "wrong1");
		dialog.findViewById(R.id.login_btn_layout).performClick();
		// A wrong password gets the server's 403 message, shown as an Android toast; the wait
		// covers the asynchronous request.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertNull(called);
		assertNull(AppUtil.loginUser);
	}

	@Test
	public void registrationWithPickedAvatarLogsIn() throws Exception {
		// A DetailActivity host shows that the dialog and the avatar results work outside the home
		// screen.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("topic_id", "1001")).setup().get();
		Dialog dialog = open(detail);
		dialog.findViewById(R.id.regiest).performClick();
		type(dialog, R.id.number, "newreader01");
		type(dialog, R.id.name, "新读者");
		type(dialog, R.id.password, "abcdef");
		// The two passwords differ in the last character, so the dialog refuses them and shows the
		// mismatch in its registration toast view.
		type(dialog, R.id.password_again, "abcdeg");
		dialog.findViewById(R.id.commit_btn_layout).performClick();
		assertEquals("两次输入的密码不一致",
				((TextView) dialog.findViewById(R.id.regiest_dialog_toast)).getText().toString());
		type(dialog, R.id.password_again, "abcdef");
		// avatar: gallery pick, then the crop, both answered to the host activity
		dialog.findViewById(R.id.image_head).performClick();
		// Item 0 of the chooser is the gallery, which starts an ACTION_PICK for result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult hands the picked image to the host's onActivityResult, which then starts
		// the crop.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answers with a 320x320 bitmap in the "data" extra, as the camera crop action
		// does.
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		dialog.findViewById(R.id.commit_btn_layout).performClick();
		waitFor(() -> called != null);
		assertEquals("新读者", AppUtil.loginUser.getName());
		// The backend names uploaded avatars with an "up_" prefix, so this head URL shows the
		// image was uploaded.
		assertTrue(AppUtil.loginUser.getAvatar().getmHeadUrl(), AppUtil.loginUser.getAvatar().getmHeadUrl().contains("/img/up_"));
		// The backend knows the account by its username, not by the nickname.
		assertNotNull(backend.findUserId("newreader01"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void socialSignInCancelledByDefault() throws Exception {
		Dialog dialog = open(home);
		// With no prepared answer, the QQ login fails, the Weibo authorisation is cancelled and
		// WeChat is reported missing.
		dialog.findViewById(R.id.login_qq).performClick();
		waitFor(() -> ShadowToast.showedToast("登录失败"));
		dialog.findViewById(R.id.login_weibo).performClick();
		waitFor(() -> ShadowToast.showedToast("已取消微博授权"));
		dialog.findViewById(R.id.login_weixin).performClick();
		// The missing-WeChat check answers at once, so the toast is read without waiting.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(AppUtil.loginUser);
		assertNull(called);
	}

	@Test
	public void qqAndWeiboIdentitiesLogIn() throws Exception {
		// Prepares the next QQ login's openid, nickname and avatar URL.
		Tencent.setNextLogin("qq-openid-7", "QQ读者", "http://127.0.0.1:18080/img/qq7_100x100.png");
		open(home).findViewById(R.id.login_qq).performClick();
		waitFor(() -> called != null);
		assertEquals("QQ读者", AppUtil.loginUser.getName());
		assertEquals("qq", AppUtil.getLoginPara(home).getString("type"));
		// next start with the session gone: the stored sns_platform logs in again
		CookieManager cookies = (CookieManager) CookieHandler.getDefault();
		cookies.getCookieStore().removeAll();
		AppUtil.loginUser = null;
		Robolectric.buildActivity(NewHomeActivity.class).setup();
		// A new session cookie shows the stored QQ identity was sent to the backend again.
		waitFor(() -> !cookies.getCookieStore().getCookies().isEmpty());

		// Clears the QQ login so the checks below can only pass through the Weibo sign-in.
		logout();
		called = null;
		SsoHandler.setNextAuth("5007", "wb-token-7");
		// An empty avatar_large is not an http(s) URL, so the backend keeps the account's existing
		// avatar.
		UsersAPI.setNextUser("{\"idstr\":\"5007\",\"screen_name\":\"微博读者\",\"avatar_large\":\"\"}");
		open(home).findViewById(R.id.login_weibo).performClick();
		waitFor(() -> called != null);
		assertEquals("微博读者", AppUtil.loginUser.getName());
		assertEquals("sina_weibo", AppUtil.getLoginPara(home).getString("type"));
	}

	@Test
	public void weixinSignInLogsInOnlyWhenWeChatAnswers() throws Exception {
		// WeChat counts as installed only in this test; finally restores the default so the other
		// tests still see it missing.
		WXAPIFactory.setWXAppInstalled(true);
		try {
			View head = home.findViewById(R.id.user_centet_head_layout);
			// Taps the menu header, which opens the login dialog while no one is logged in, then
			// taps the WeChat button.
			Runnable signIn = () -> {
				head.performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.login_weixin).performClick();
			};
			signIn.run();
			// With no prepared answer, WeChat sends nothing back, so no entry activity starts.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// a code that WeChat's server does not know: refused with its errcode answer
			WXAPIFactory.setNextAuth(BaseResp.ErrCode.ERR_OK, "wx-unknown");
			signIn.run();
			// WXEntryActivity receives the auth code; the backend does not know this code, so the
			// login is refused.
			startNext(WXEntryActivity.class);
			waitFor(() -> ShadowToast.showedToast("登录失败"));
			assertNull(AppUtil.loginUser);

			// Registers the code with the backend, so exchanging it gives this openid and profile.
			backend.addWeixinUser("wx-code-1", "wx-openid-1", "微信读者", "http://127.0.0.1:18080/img/wx1_100x100.png");
			WXAPIFactory.setNextAuth(BaseResp.ErrCode.ERR_OK, "wx-code-1");
			signIn.run();
			// The entry activity finishes itself at once while the login continues asynchronously.
			assertTrue(startNext(WXEntryActivity.class).isFinishing());
			waitFor(() -> AppUtil.loginUser != null);
			assertEquals("微信读者", ((TextView) home.findViewById(R.id.user_center_head_name)).getText().toString());
			YKResult[] favourites = new YKResult[1];
			YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, (r, list) -> favourites[0] = r);
			waitFor(() -> favourites[0] != null);
			assertTrue(favourites[0].getMessage(), favourites[0].isSucceeded());
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}
	}
}
