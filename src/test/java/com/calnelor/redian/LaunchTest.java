/*
 * Tests of start-up and of the home screen, run against the shared backend server. They cover the
 * first-run guide, the splash delay, which home page is shown, the side menu and page switching,
 * exiting with two back presses, and the update dialog driven by the version the backend reports.
 * Because the backend and some app state persist between tests, an @After hook resets the version,
 * and waitForAnswers drains the HTTP pool so that answers to earlier requests cannot leak into
 * later assertions.
 */
package com.calnelor.redian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;

import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.SplashActivity;
import com.calnelor.redian.model.http.AsyncHttpMethod;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestCase {

	@After
	public void defaultVersion() {
		// The backend is static and shared, so the version has to be reset for the tests that
		// follow.
		backend.setVersion("1.1");
	}

	@Test
	public void launcherOpensHome() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.calnelor.fmyoudian", SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// first run: the guide, whose last page opens the app
		ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_contentPager);
		// The open button stays hidden until the guide reaches its last page.
		assertEquals(View.GONE, splash.findViewById(R.id.guide_open).getVisibility());
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		splash.findViewById(R.id.guide_open).performClick();
		assertTrue(splash.isFinishing());
		// first start, nothing read: recommendations
		NewHomeActivity home = startNext(NewHomeActivity.class);
		assertPage(home, 0);
	}

	@Test
	public void splashOpensHomeOnceGuideWasSeen() throws Exception {
		AppUtil.saveSplashState(context(), true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.guide_layout).getVisibility());
		// Nothing is started right away; the splash only moves on after two seconds of looper
		// time.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		startNext(NewHomeActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeOpensDiscoveryWhenReadOrWithinTheHour() throws Exception {
		AppUtil.saveReadState(context(), true);
		// a package id stored by an earlier run, so the first start's poll finds a new package
		AppUtil.saveRefreshPacakgeId(context(), "pkg-earlier");
		assertPage(home(), 1);
		// started again within the hour, nothing read; the poll of the first start has marked a
		// new package by now, which the second start must bear
		AppUtil.saveReadState(context(), false);
		waitForAnswers();
		assertPage(home(), 1);
	}

	@Test
	public void leftButtonOpensMenuRightButtonSwitchesPages() throws Exception {
		NewHomeActivity home = home();
		assertPage(home, 0);
		home.findViewById(R.id.left_btn).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.closeLeftMenu();
		home.findViewById(R.id.right_btn).performClick();
		assertPage(home, 1);
		home.findViewById(R.id.right_btn).performClick();
		assertPage(home, 0);
	}

	@Test
	public void doubleBackExits() throws Exception {
		ActivityController<NewHomeActivity> c = Robolectric.buildActivity(NewHomeActivity.class).setup();
		NewHomeActivity home = c.get();
		home.onBackPressed();
		// The first back press only shows the exit hint; the second one finishes the activity.
		assertEquals(home.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// the close is recorded once; hits are stored in order, so the marker comes after both
		c.pause().stop();
		TrackManager.getInstance().addTrack("marker");
		waitFor(() -> TrackManager.getInstance().queryTrack(home).stream().anyMatch(m -> m.url.equals("marker")));
		assertEquals(1, TrackManager.getInstance().queryTrack(home).stream()
				.filter(m -> m.url.equals(CountUrl.APP_CLOSE)).count());
	}

	@Test
	public void updateDialogOffersNewerVersion() throws Exception {
		// 1.0.1 is newer than the app's 1.0, though 1.0 is a prefix of it
		backend.setVersion("1.0.1");
		NewHomeActivity home = home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming the dialog opens the download URL for the offered version on the backend.
		assertEquals(backend.getBaseUrl() + "/download/redian-1.0.1.apk", view.getDataString());
	}

	@Test
	public void noUpdateDialogForEqualOrOlderVersion() throws Exception {
		// an earlier test's home may still be asking for the version: its answer comes first
		waitForAnswers();
		// Dialogs left by earlier tests are cleared, so that a null afterwards means this loop
		// showed none.
		ShadowAlertDialog.reset();
		for (String version : new String[] {"1.0", "0.9"}) {
			backend.setVersion(version);
			home();
			waitForAnswers();
			assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void cancelledUpdateDialogStaysAwayForADay() throws Exception {
		backend.setVersion("2.0");
		home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancelling stores that the dialog may not show again, which the second home start then
		// obeys.
		assertFalse(AppUtil.canShowUpdateDialog(context(), true));
		ShadowAlertDialog.reset();
		home();
		waitForAnswers();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static NewHomeActivity home() {
		return Robolectric.buildActivity(NewHomeActivity.class).setup().get();
	}

	/** The page shown (0 recommendations, 1 discovery) and the left menu item marked. */
	private static void assertPage(NewHomeActivity home, int page) {
		shadowOf(Looper.getMainLooper()).idle();
		// Page 1 hides the recommendations fragment and page 0 hides the discovery fragment;
		// exactly one of them is shown.
		assertEquals(page == 1, home.mJingFragment.isHidden());
		assertEquals(page == 0, home.mFoundFragment.isHidden());
		assertEquals(page, home.mLeftFragment.mListContent.getSelected());
	}

	/**
	 * Waits until every request made so far has been answered (all workers of the HTTP pool then
	 * run the latch tasks queued after them) and runs the callbacks on the main looper.
	 */
	private static void waitForAnswers() throws Exception {
		// sExecutor is private and static, so it is read by reflection with a null instance.
		Field field = AsyncHttpMethod.class.getDeclaredField("sExecutor");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
		int n = pool.getMaximumPoolSize();
		CountDownLatch all = new CountDownLatch(n);
		for (int i = 0; i < n; i++) {
			// Each task blocks until all n have started, so all n workers must be free at once.
			// That happens only after the earlier queued requests have left the pool.
			pool.execute(() -> {
				all.countDown();
				try {
					all.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// A timeout here means some worker stayed busy with a request for 10 seconds.
		assertTrue("requests not answered in time", all.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
