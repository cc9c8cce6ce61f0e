/*
 * Signs in with YKLoginManager2 as a freshly added backend user, then uses the account managers
 * directly with no screen. It edits the profile with a new nickname and an avatar file. It changes
 * the password, first with a wrong old password and then with the right one. It sets both push
 * switch states and fetches author info for a known id and an unknown one. Every callback writes
 * into got, result last, and await() waits for got[0], copies the pair and clears it, so each call
 * must be awaited before the next is made.
 */
package com.calnelor.redian.model.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKPersonalInfo;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.LoginDialogTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account calls with no screen, as a caller holding a password login uses them. */
public class AccountCallsTest extends AppTestCase {
	/**
	 * Slot 0 holds the result and slot 1 any second callback argument.
	 */
	private final Object[] got = new Object[2];

	private Object[] await() throws Exception {
		waitFor(() -> got[0] != null);
		// The copy is taken before clearing, so the caller keeps this answer while the next call
		// is free to set got[0] again.
		Object[] r = got.clone();
		got[0] = got[1] = null;
		return r;
	}

	private final YKGeneralCallBack general = new YKGeneralCallBack() {
		public void callback(YKResult result) {
			got[0] = result;
		}
	};

	@Test
	public void accountCallsAnswerThroughTheStandIn() throws Exception {
		LoginDialogTest.logout();
		// addUser returns the new user's id, which the edit and password calls take.
		String id = backend.addUser("acct_calls7", "abcdef", "账户七");
		YKLoginManager2.getInstnace().requestLogin("acct_calls7", "abcdef", new ILoginCallback() {
			public void loginCallback(YKResult result, LoginUser user) {
				got[0] = result;
			}
		});
		await();
		// new nickname and avatar file: the answer replaces the signed-in user
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "acct7.png");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			// A 16x16 PNG in the cache dir gives the edit call a real avatar file to upload.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		YKModifyUserInfoManager.getInstnace().requestModifyUserInfo(id, "账户七改", avatar.getPath(), new ILoginCallback() {
			public void loginCallback(YKResult result, LoginUser user) {
				// The user is stored before the result, because await only watches got[0].
				got[1] = user;
				got[0] = result;
			}
		});
		Object[] edited = await();
		assertTrue(((YKResult) edited[0]).isSucceeded());
		// This is an identity check: the callback's user is the very object now held in
		// AppUtil.loginUser.
		assertTrue(AppUtil.loginUser == edited[1]);
		assertEquals("账户七改", AppUtil.loginUser.getName());
		// The uploaded avatar now has a /img/up_ URL on the backend.
		assertTrue(AppUtil.loginUser.getAvatar().getmHeadUrl().contains("/img/up_"));

		// A wrong old password fails with the backend's message and leaves the password at abcdef
		// for the next call.
		YKModifyPwdManager.getInstnace().requestModifyPwd(id, "wrong1", "ghijkl", "ghijkl", general);
		YKResult wrong = (YKResult) await()[0];
		assertFalse(wrong.isSucceeded());
		assertEquals("原密码错误", wrong.getMessage());
		YKModifyPwdManager.getInstnace().requestModifyPwd(id, "abcdef", "ghijkl", "ghijkl", general);
		assertTrue(((YKResult) await()[0]).isSucceeded());

		YKUpdataCallback push = new YKUpdataCallback() {
			public void callback(YKResult result) {
				got[0] = result;
			}
		};
		// The switch is set to false and then to true, and each call must answer success.
		YKUpdataSwitchManager.getInstance().YKUpdataSwitch(false, push);
		assertTrue(((YKResult) await()[0]).isSucceeded());
		YKUpdataSwitchManager.getInstance().YKUpdataSwitch(true, push);
		assertTrue(((YKResult) await()[0]).isSucceeded());

		YKPeosonalInfoCallback info = new YKPeosonalInfoCallback() {
			public void callback(YKResult result, YKPersonalInfo personal) {
				got[1] = personal;
				got[0] = result;
			}
		};
		YKPersonalMediaManager.getInstnace().requestMediaInfo("203", info);
		YKPersonalInfo author = (YKPersonalInfo) await()[1];
		assertTrue(author.getmName().length() > 0 && author.getmCover().getmUrl().length() > 0);
		// An id the backend does not know gives a failed result with a message and no info object.
		YKPersonalMediaManager.getInstnace().requestMediaInfo("99999", info);
		Object[] unknown = await();
		assertEquals("用户不存在", ((YKResult) unknown[0]).getMessage());
		assertNull(unknown[1]);
		LoginDialogTest.logout();
	}
}
