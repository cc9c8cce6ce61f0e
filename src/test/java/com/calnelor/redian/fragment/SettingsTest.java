/*
 * Drives the left menu's settings dialog in a Robolectric NewHomeActivity, starting logged out.
 * The first test walks the logged-out items. Clicking the login row opens a login dialog, and
 * closing it brings the settings dialog back. Feedback and about then each start their activity,
 * and about shows the installed versionName. The second test logs in through that dialog, checks
 * the name in the dialog and in the home header, confirms logout, and checks that stored login
 * info, default cookies and both labels are reset. Each step reads the newest dialog through
 * ShadowDialog, so the steps must run in this order.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.activity.AboutUsActivity;
import com.calnelor.redian.activity.FeedBackActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.LoginDialogTest;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** LeftMenuFragment.showSettingDialog: login or user, feedback, about, logout. */
public class SettingsTest extends AppTestCase {
	private NewHomeActivity home;

	/**
	 * Runs before each test: logging out first gives every test the logged-out dialog, since
	 * AppUtil.loginUser is shared and could still hold the previous test's user.
	 */
	@Before
	public void setUp() {
		LoginDialogTest.logout();
		home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/**
	 * Returns the most recently shown dialog, which right after showSettingDialog is the settings
	 * dialog itself.
	 */
	private Dialog settings() {
		home.mLeftFragment.showSettingDialog();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutItemsAndLoginCloseComesBack() throws Exception {
		Dialog dialog = settings();
		assertEquals("登录", text(dialog, R.id.setting_user_info_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.setting_logout_image_layout).getVisibility());
		// While logged out the user row opens the login dialog, which becomes the latest dialog in
		// place of the settings one.
		dialog.findViewById(R.id.setting_user_info_layout).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertNotNull(login.findViewById(R.id.login_btn_layout));
		login.findViewById(R.id.login_close).performClick();
		Dialog back = ShadowDialog.getLatestDialog();
		// After the close click the latest dialog again has the settings user row and is showing,
		// so closing login reopens settings rather than leaving nothing on screen.
		assertTrue(back.isShowing() && back.findViewById(R.id.setting_user_info_text) != null);

		back.findViewById(R.id.setting_feed_back_layout).performClick();
		assertNotNull(startNext(FeedBackActivity.class));
		// A fresh settings dialog is opened for the about row.
		settings().findViewById(R.id.setting_about_us_layout).performClick();
		AboutUsActivity about = startNext(AboutUsActivity.class);
		// The expected label is built from the versionName the package manager reports, so no
		// version is written into the test.
		String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		assertEquals("版本号：" + version, ((TextView) about.findViewById(R.id.about_ceshi_version)).getText().toString());
	}

	@Test
	public void loginFromSettingsThenLogout() throws Exception {
		settings().findViewById(R.id.setting_user_info_layout).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edita)).setText("redian_test");
		((EditText) login.findViewById(R.id.editb)).setText("123456");
		login.findViewById(R.id.login_btn_layout).performClick();
		// Login answers asynchronously; the wait ends once the latest dialog has the settings user
		// row again, meaning the login dialog has been replaced.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.setting_user_info_text) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After login AppUtil.loginUser holds the signed-in user, and its name must appear in both
		// the dialog and the home header.
		String name = AppUtil.loginUser.getName();
		assertEquals(name, text(dialog, R.id.setting_user_info_text));
		assertEquals(name, ((TextView) home.findViewById(R.id.user_center_head_name)).getText().toString());

		dialog.findViewById(R.id.setting_logout_image_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logout only goes ahead after the positive button of the confirmation alert is clicked.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> AppUtil.loginUser == null);
		assertNull(AppUtil.getLoginInfo(home));
		// The default CookieHandler is cast to CookieManager; an empty cookie store shows that
		// logout also dropped the session cookies.
		assertTrue(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
		assertEquals("点击登录", ((TextView) home.findViewById(R.id.user_center_head_name)).getText().toString());
		assertEquals("登录", text(ShadowDialog.getLatestDialog(), R.id.setting_user_info_text));
	}
}
