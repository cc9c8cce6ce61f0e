/*
 * Drives HomeActivity end to end against the test backend: the recommendation (jing) and discovery
 * (found) lists, the choice widget tied to the pager, the start-up update check and pending
 * notification, the left drawer's login, logout and settings, the login screen's QQ, WeChat and
 * Weibo paths, recreation, and row recycling. Every test starts logged out, because setUp clears
 * both the stored login and the static AppUtil.loginUser. Most tests enter through openHome, which
 * returns only once the first jing page has rows, and read lists through rows so that header and
 * footer positions are skipped. backend, waitFor, screenshot and startNext are inherited from
 * AppTestCase. Tests that change the backend's version put it back to "1.1" in a finally block.
 */
package com.calnelor.redian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.controls.ChoiceWidget;
import com.calnelor.redian.drawer.HomeFragment;
import com.calnelor.redian.login.LoginActivity;
import com.calnelor.redian.login.UsersAPI;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageMemoryManager;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.managers.YKFavoriteManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.YKTopicReadStore;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer home (HomeActivity) of the other version: its lists, left drawer and login screen. */
public class OtherVersionTest extends AppTestCase {

	@Before
	public void setUp() {
		// Both the persisted login and the in-memory user are cleared. A stored login alone is
		// enough for a new HomeActivity to sign in again (see the drawer test), so clearing only
		// the field would leak one test's user into the next.
		AppUtil.clearLoginInfo(RuntimeEnvironment.getApplication());
		AppUtil.loginUser = null;
	}

	private static ListAdapter rows(XListView list) {
		// XListView's adapter is a HeaderViewListAdapter around the real one, so counts and
		// positions from the wrapped adapter cover data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(XListView list) {
		// The footer sits at the wrapping adapter's last position, so getCount() - 1 is taken on
		// list.getAdapter() and not on rows(list). Clicking that footer asks the list for its next
		// page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static HomeActivity openHome() throws Exception {
		// setup() runs create, start and resume, and the helper then waits for the first jing
		// page, so callers can read rows at once.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final XListView jing = (XListView) home.findViewById(R.id.recommendation_lv);
		waitFor(() -> rows(jing).getCount() > 0);
		return home;
	}

	/**
	 * Counts the rows whose time label is visible. The recommendation test expects 0 after the
	 * first page and exactly 1 after a single load more, one dated row per older package.
	 */
	private static int datedRows(XListView list) {
		int n = 0;
		for (int i = 0; i < rows(list).getCount(); i++)
			n += rows(list).getView(i, null, list).findViewById(R.id.jing_item_time).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	@Test
	public void recommendationsOpenMarkReadLoadOlderAndOpenAuthor() throws Exception {
		HomeActivity home = openHome();
		View overlay = home.findViewById(R.id.home_splash_layout);
		// The splash overlay shows on the first open and hides when tapped; a HomeActivity opened
		// afterwards starts with it already gone, so the dismissal outlives the activity instance.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.GONE, openHome().findViewById(R.id.home_splash_layout).getVisibility());

		final XListView jing = (XListView) home.findViewById(R.id.recommendation_lv);
		assertTrue(((TextView) home.findViewById(R.id.jing_scale_title)).getText().length() > 0);
		screenshot(home, "home_jing");
		String title = ((TextView) rows(jing).getView(0, null, jing).findViewById(R.id.jing_small_pic_title)).getText().toString();
		// performItemClick positions count headers, so the first topic sits at
		// getHeaderViewsCount().
		jing.performItemClick(null, jing.getHeaderViewsCount(), 0);
		// The detail screen is started for a result with the topic object and showtype "jing", and
		// the topic is in the "jing" read store before any result comes back.
		Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
		YKTopic topic = (YKTopic) detail.getSerializableExtra("topic");
		assertEquals(title, topic.getmTitle());
		assertEquals("jing", detail.getStringExtra("showtype"));
		assertTrue(new YKTopicReadStore(home, "jing").isExsit(topic.getID()));
		// Building DetailActivity from the same intent checks that the extras alone are enough for
		// it to load its page.
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		waitFor(() -> DetailActivityTest.loadedUrl(page) != null); // fetched by the topic's id
		shadowOf(home).receiveResult(detail, Activity.RESULT_OK, null);
		// A waitFor whose condition is already true only gives queued main-thread work a chance to
		// run, so the list has redrawn after the result before the title color is read.
		waitFor(() -> true);
		// The first row's title now carries the color the list gives read topics.
		assertEquals(0xffc7c7c7, ((TextView) rows(jing).getView(0, null, jing).findViewById(R.id.jing_small_pic_title)).getCurrentTextColor());

		// the older package comes after a date row
		final int count = rows(jing).getCount();
		assertEquals(0, datedRows(jing));
		loadMore(jing);
		waitFor(() -> rows(jing).getCount() > count);
		assertEquals(1, datedRows(jing));

		// the row's avatar opens the author's page, whose rows open the topic
		rows(jing).getView(0, null, jing).findViewById(R.id.jing_small_pic_user_img).performClick();
		// Every topic on the author's page must belong to the same user as the tapped topic.
		PersonalMediaActivity author = startNext(PersonalMediaActivity.class);
		final XListView topics = (XListView) author.findViewById(R.id.personal_activity_listview);
		waitFor(() -> rows(topics).getCount() > 0);
		for (int i = 0; i < rows(topics).getCount(); i++)
			assertEquals(topic.getMuser().getmId(), ((YKTopic) rows(topics).getItem(i)).getMuser().getmId());
		screenshot(author, "personal_media");
		// These rows react to a click on the row view itself, and the started intent names the
		// topic by its id in topic_id.
		rows(topics).getView(0, null, topics).performClick();
		Intent open = shadowOf(author).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((YKTopic) rows(topics).getItem(0)).getID(), open.getStringExtra("topic_id"));
	}

	@Test
	public void choiceFollowsPagerAndDiscoveryOpensTopics() throws Exception {
		HomeActivity home = openHome();
		ChoiceWidget choice = (ChoiceWidget) home.findViewById(R.id.home_activity_choice);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_activity_viewpager);
		// Tapping the widget's second label moves the pager to page 1; the end of the test checks
		// the reverse direction, pager to widget.
		home.findViewById(R.id.choice_widget_text2).performClick();
		assertEquals(1, pager.getCurrentItem());
		final XListView found = (XListView) home.findViewById(R.id.found_list);
		// The wait covers both the discovery rows and the cover header's title, which arrive from
		// the backend.
		waitFor(() -> rows(found).getCount() > 0
				&& "热点专题：身边的平凡英雄".equals(((TextView) home.findViewById(R.id.found_cover_title)).getText().toString()));
		home.findViewById(R.id.home_splash_layout).performClick();
		// The splash is tapped away and the looper idled for a second so that the screenshot shows
		// the list and not the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(home, "home_found");

		found.performItemClick(null, found.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("found", detail.getStringExtra("showtype"));
		// Discovery rows pass both the serialized topic and its id as topic_id.
		assertEquals(((YKTopic) detail.getSerializableExtra("topic")).getID(), detail.getStringExtra("topic_id"));
		found.getChildAt(1).performClick(); // the cover header
		// The cover opens its topic with a plain start, not a start for a result, so
		// getNextStartedActivity finds it.
		assertEquals("1004", shadowOf(home).getNextStartedActivity().getStringExtra("topic_id"));

		final int count = rows(found).getCount();
		loadMore(found);
		waitFor(() -> rows(found).getCount() > count);

		pager.setCurrentItem(0);
		// Setting the pager's item directly must also move the choice widget's selection back to
		// 0.
		assertEquals(0, choice.getCurrentPosition());
	}

	@Test
	public void startChecksVersionAndOpensPendingNotification() throws Exception {
		// A backend version above the app's own ("1.0", as the drawer test shows) makes the
		// start-up check offer an update.
		backend.setVersion("1.0.1");
		try {
			// The notification target is queued before HomeActivity starts, and the test waits for
			// its topic only after the update dialog has been cancelled.
			YKActivityManager.getInstance().setNotificationInfo("{\"target\":\"redian://content?topic_id=1002\"}");
			HomeActivity home = openHome();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> {
				// The topic is looked for on the application's queue; peek leaves it there for the
				// class-name assertion that follows.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && "1002".equals(next.getStringExtra("topic_id"));
			});
			assertEquals(DetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			// cancelled: not asked again within a day
			ShadowAlertDialog.reset();
			openHome();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restored in finally so a failed assertion does not leave later tests with a newer
			// backend version.
			backend.setVersion("1.1");
		}
	}

	@Test
	public void drawerLogsInAndOutAndOpensItsItems() throws Exception {
		HomeActivity home = openHome();
		home.openLeftMenu();
		// The looper is idled for a second so the drawer has opened before the screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(home, "home_left");
		TextView name = (TextView) home.findViewById(R.id.user_name);
		assertEquals("1.0", ((TextView) home.findViewById(R.id.check_new_version)).getText().toString());

		home.findViewById(R.id.login_ll).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		screenshot(login, "login_activity");
		// Primes the result the next QQ login receives: an id, a display name and an avatar URL.
		Tencent.setNextLogin("qq_left_1", "抽屉用户", "http://127.0.0.1:18080/img/qq_left_100x100.png");
		login.findViewById(R.id.qq_login).performClick();
		// The wait covers both the login screen finishing and the drawer's name label changing.
		waitFor(() -> login.isFinishing() && "抽屉用户".equals(name.getText().toString()));
		assertEquals("抽屉用户", AppUtil.getLoginInfo(home).getName());
		// a later start signs in again with the stored login
		AppUtil.loginUser = null;
		HomeActivity again = openHome();
		waitFor(() -> AppUtil.loginUser != null);
		assertEquals("抽屉用户", ((TextView) again.findViewById(R.id.user_name)).getText().toString());

		home.findViewById(R.id.login_ll).performClick();
		// While signed in, the same drawer row asks before logging out. The positive button clears
		// the stored login and puts the login prompt back into the name label.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, AppUtil.getLoginInfo(home));
		assertEquals(home.getString(R.string.login_text), name.getText().toString());
		// the session ended with it: a user-scoped call is refused
		YKResult[] favourites = new YKResult[1];
		YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, (r, list) -> favourites[0] = r);
		waitFor(() -> favourites[0] != null);
		assertFalse(favourites[0].isSucceeded());
		// Once logged out, the row opens LoginActivity again instead of asking.
		home.findViewById(R.id.login_ll).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.feed_back).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.about_me).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		CheckBox push = (CheckBox) home.findViewById(R.id.setting_push_check);
		boolean on = push.isChecked();
		push.performClick();
		// The current state is used as getBoolean's default, so the assertion only passes if the
		// flipped value was actually written under "CheckBox"/"Check".
		assertEquals(!on, home.getSharedPreferences("CheckBox", 0).getBoolean("Check", on));
		assertEquals(on, JPushInterface.isPushStopped(home));
		// Two clicks take push back to where it started, whichever state that was.
		push.performClick();
		assertEquals(!on, JPushInterface.isPushStopped(home));
	}

	@Test
	public void drawerUpdateCheckComparesVersions() throws Exception {
		HomeActivity home = openHome();
		try {
			backend.setVersion("1.0");
			// Each reset before a click drops any earlier dialog, including one the start-up check
			// may have shown under version "1.1". The wait then sees only the dialog this click
			// produced.
			ShadowAlertDialog.reset();
			home.findViewById(R.id.check_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// An equal version gives the up-to-date message; a higher one, on the next click,
			// gives the dialog with the update title.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您已是最新版本"));
			backend.setVersion("1.0.1");
			ShadowAlertDialog.reset();
			home.findViewById(R.id.check_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(home.getString(R.string.dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			backend.setVersion("1.1");
		}
	}

	@Test
	public void loginScreenSignsInWithWeiboOrSaysWhyNot() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No QQ login has been primed, so the attempt fails with a toast and the screen stays
		// open.
		login.findViewById(R.id.qq_login).performClick();
		waitFor(() -> login.getString(R.string.login_faile).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// Without WeChat installed, the button only shows a toast. With it installed, a SendAuth
		// request is sent. The finally block sets WeChat back to not installed for later tests.
		WXAPIFactory.setWXAppInstalled(false);
		login.findViewById(R.id.weixin_login).performClick();
		assertEquals(login.getString(R.string.uninstall_weixin), ShadowToast.getTextOfLatestToast());
		WXAPIFactory.setWXAppInstalled(true);
		try {
			login.findViewById(R.id.weixin_login).performClick();
			assertTrue(WXAPIFactory.getLastReq() instanceof SendAuth.Req);
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}

		// Primes both the Weibo SSO result and the user lookup. The login then needs no further
		// input to finish.
		SsoHandler.setNextAuth("5550001", "wb-token");
		UsersAPI.setNextUser("{\"idstr\":\"5550001\",\"screen_name\":\"微博读者\",\"avatar_large\":\"\"}");
		login.findViewById(R.id.weibo_login).performClick();
		waitFor(() -> login.isFinishing());
		// The latest broadcast is the one to check, because earlier broadcasts may still be in the
		// application's list.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("com.calnelor.login.success", sent.getAction());
		assertTrue(sent.getStringExtra("login_data").contains("微博读者"));
		// The Weibo user is also stored as the login, so AppUtil.getLoginInfo returns it.
		assertEquals("微博读者", AppUtil.getLoginInfo(login).getName());
	}

	@Test
	public void recreatedHomeShowsItsOwnPagesAndLeavingAtOnceSkipsTheNotificationRefresh() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// recreate() rebuilds the activity and its fragments. The HomeFragment found again in
		// content_frame must have resumed its own jing fragment, which is read through reflection
		// because mJingFragment is private.
		controller.recreate();
		Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Field jing = HomeFragment.class.getDeclaredField("mJingFragment");
		jing.setAccessible(true);
		assertTrue(((Fragment) jing.get(home)).isResumed());

		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler records any crash from another thread. The original handler is
		// restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			YKActivityManager.getInstance().setNotificationInfo("{\"target\":\"redian://content?topic_id=1002\"}");
			// A HomeActivity with a pending notification is created and destroyed at once.
			Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
			// The pending URL is still consumed even though the activity has already gone.
			waitFor(() -> !YKActivityManager.getInstance().hasNotificationURL());
			// The sleep lets background work finish and the idle runs what it posted to the main
			// thread after destroy, so a late crash would be recorded before the assertion.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** The lists after a return from a topic and after a refresh of as many rows; a row reused while its avatar loads. */
	@Test
	public void jingAndFoundShowTheirCurrentRows() throws Exception {
		HomeActivity home = openHome();
		XListView jing = (XListView) home.findViewById(R.id.recommendation_lv);
		XListView found = (XListView) home.findViewById(R.id.found_list);
		waitFor(() -> rows(found).getCount() > 0);
		// After the list is scrolled and the next row opened, the returned result must leave the
		// first visible position where it was instead of jumping the list.
		jing.scrollListBy(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int first = jing.getFirstVisiblePosition();
		jing.performItemClick(null, first + 1, 0);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(first, jing.getFirstVisiblePosition());

		// a full page of new discoveries, and new packages until one has as many topics as the last
		String newest = null;
		// Publishes twenty discoveries with ids 1001 to 1020 and keeps the id of the last one
		// published, which should head the found list.
		for (int i = 0; i < 20; i++)
			newest = backend.publishDiscovery("" + (1001 + i));
		int before = -1;
		// before starts at -1 so that at least one round runs. Each round publishes a
		// recommendation package and refreshes; the loop ends once the row count stops changing,
		// or after 50 rounds.
		for (int n = 0; n < 50 && rows(jing).getCount() != before; n++) {
			before = rows(jing).getCount();
			backend.publishRecommendation();
			jing.startRefreash();
			// Both refresh images must be gone, so the jing refresh and the found refresh have
			// each finished.
			waitFor(() -> home.findViewById(R.id.recommendation_img).getVisibility() == View.GONE
					&& home.findViewById(R.id.found_refresh_img).getVisibility() == View.GONE);
		}
		assertEquals(before, rows(jing).getCount());
		assertEquals(newest, ((YKDiscovery) rows(found).getItem(0)).getID());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(((YKTopic) rows(jing).getItem(0)).getmTitle(), ((TextView) home.findViewById(R.id.jing_scale_title)).getText().toString());
		for (XListView list : new XListView[] { jing, found }) {
			// With the list at its top, the child at the header count minus the first visible
			// position is the view showing data row 0. Its title must match a freshly built row 0,
			// so the views on screen were rebound after the refresh.
			View shown = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			int title = list == jing ? R.id.jing_small_pic_title : R.id.found_fragment_title;
			assertEquals(((TextView) rows(list).getView(0, null, list).findViewById(title)).getText(),
					((TextView) shown.findViewById(title)).getText());
		}

		// row 0 is reused for a row whose avatar is in memory before its own avatar arrives
		YKImageMemoryManager.getInstance().releaseData();
		int b = 1;
		// Finds the first row b whose avatar URL differs from row 0's.
		while (avatar(jing, b).equals(avatar(jing, 0)))
			b++;
		String url = avatar(jing, b);
		// Row b's avatar is loaded into memory before any view asks for it.
		YKImageManager.getInstance().requestImage(url, true, null);
		waitFor(() -> YKImageMemoryManager.getInstance().requestImage(url) != null);
		// The view is first bound to row 0, which starts row 0's avatar load, and then reused for
		// row b, whose avatar is already in memory.
		View row = rows(jing).getView(0, null, jing);
		rows(jing).getView(b, row, jing);
		// Once row 0's avatar has arrived and its delivery has run, the reused view must still
		// show row b's bitmap rather than row 0's.
		waitFor(() -> YKImageMemoryManager.getInstance().requestImage(avatar(jing, 0)) != null);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(((YKMemoryImage) YKImageMemoryManager.getInstance().requestImage(url)).getBitmap(),
				((BitmapDrawable) ((ImageView) row.findViewById(R.id.jing_small_pic_user_img)).getDrawable()).getBitmap());
	}

	/** The avatar of the topic that jing row r shows. */
	private static String avatar(XListView jing, int r) {
		// Reads adapter item r + 1 for row r, so avatar(jing, 0) is the avatar of item 1.
		return ((YKTopic) rows(jing).getItem(r + 1)).getMuser().getmAvatar().getmHeadUrl();
	}
}
