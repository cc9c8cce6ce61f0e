/*
 * Tests the recommendation pager. A package shows as a cover page, one page per remaining topic in
 * one of five styles, and an end page whose grid of five days by three slots opens earlier
 * packages. recommendations() opens home unread and waits until the pager has more than two pages.
 * page() steps the vertical pager one position at a time and returns the fragment laid out at the
 * scroll offset. Further tests cover the no-network view, the badge that polling shows for a new
 * package, and PreviousActivity and the end page keeping their content after recreate. The loader
 * and manager singletons carry the package data that tests read back.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.PreviousActivity;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.activity.YKWebViewActivity;
import com.calnelor.redian.controls.VerticalViewPager;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.BitmapUtil;
import com.calnelor.redian.utils.YKUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecommendationTest extends HomeTestCase {

	/**
	 * Both arrays are indexed by recommendation type minus 2: type 2 maps to index 0 and type 6 to
	 * index 4.
	 */
	static final int[] STYLE_PAGES = { R.id.style_one_fragment, R.id.style_two_fragment, R.id.style_three_fragment,
			R.id.style_four_fragment, R.id.style_five_fragment };
	static final int[] STYLE_CUR = { R.id.style_one_cur_page, R.id.style_two_cur_page, R.id.style_three_cur_page,
			R.id.style_four_cur_page, R.id.style_five_cur_page };
	/**
	 * Used to build end-page view ids. Row 0 is today and rows 1 to 4 are earlier days; the slots
	 * are morning, noon and evening.
	 */
	static final String[] DAYS = { "today", "yesterday", "three", "four", "five" };
	static final String[] SLOTS = { "morning", "noon", "evening" };

	/** Home on recommendations once the current package is in (cover, topics, end page). */
	static NewHomeActivity recommendations() throws Exception {
		NewHomeActivity home = home(false);
		// More than two pages means the cover, at least one topic page and the end page.
		waitFor(() -> home.mJingFragment.mPager != null && home.mJingFragment.mPager.getAdapter().getCount() > 2);
		return home;
	}

	/** The page the pager shows, after paging on (or back) to position i. */
	static Fragment page(NewHomeActivity home, int i) throws Exception {
		VerticalViewPager pager = home.mJingFragment.mPager;
		while (pager.getCurrentItem() != i) {
			// Moves one position at a time without smooth scrolling, idling after each step, so
			// neighbouring pages are created as they would be when paging by hand. Example: going
			// from 0 to 3 visits 1, 2 and then 3.
			pager.setCurrentItem(pager.getCurrentItem() + (i > pager.getCurrentItem() ? 1 : -1), false);
			idleFor(50);
		}
		// A one-element array, because the lambda cannot assign to a local variable.
		Fragment[] shown = new Fragment[1];
		waitFor(() -> {
			idleFor(50);
			// the page laid out where the pager has scrolled to
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				// Several pages are attached at once, so the one shown is the child of the pager
				// whose left edge equals the pager's scrollX.
				if (f.getView() != null && f.getView().getParent() == pager && f.getView().getLeft() == pager.getScrollX()) {
					shown[0] = f;
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static CheckBox box(Fragment last, int day, int slot) {
		// Example: day 2, slot 0 gives the id name last_fragment_three_morning_check.
		String name = "last_fragment_" + DAYS[day] + "_" + SLOTS[slot] + "_check";
		return (CheckBox) last.getView().findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()));
	}

	@Test
	public void packageShowsCoverTopicPagesAndEndPage() throws Exception {
		NewHomeActivity home = recommendations();
		List<YKRecommendation> recs = YKRecommendationLoader.getInstance().getRecommendationsData();
		// The cover takes recs[0] and each later rec gets a topic page, plus one end page.
		// Example: 6 recs give 7 pages.
		assertEquals(recs.size() + 1, home.mJingFragment.mPager.getAdapter().getCount());

		// cover: time of day, date and title; a tap opens the cover's web page
		Fragment cover = page(home, 0);
		assertTrue(cover instanceof FirstFragment);
		// Package time is in seconds, hence the ×1000 below.
		int time = YKRecommendationLoader.getInstance().getPackageTime();
		String day = new SimpleDateFormat("MM月dd日").format(new Date(time * 1000L));
		List<String> texts = texts(cover.getView());
		assertTrue(texts.toString(), texts.contains(recs.get(0).getmTitle()));
		assertTrue(((TextView) cover.getView().findViewById(R.id.first_date_text)).getText().toString().startsWith(day));
		int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(time * 1000L)));
		// Hours 5 to 11 count as morning and 12 to 18 as noon; anything else, such as 19 or 3,
		// counts as evening.
		String slot = hour >= 5 && hour < 12 ? "早报" : hour >= 12 && hour < 19 ? "午报" : "晚报";
		assertEquals(slot + "已到，请上拉开始", ((TextView) cover.getView().findViewById(R.id.first_day_text)).getText());
		int icon = slot.equals("早报") ? R.drawable.morning_icon : slot.equals("午报") ? R.drawable.noon_icon : R.drawable.evening_icon;
		// The background drawable must have been created from this resource id.
		assertEquals(icon, shadowOf(cover.getView().findViewById(R.id.first_time_image).getBackground()).getCreatedFromResId());
		screenshot(home, "recommendation_cover");
		cover.getView().findViewById(R.id.first_fragment_layout).performClick();
		Intent web = next();
		assertEquals(YKWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(recs.get(0).getmTopic().getmURL(), web.getStringExtra("url"));

		// one page per topic in its style; a tap opens the topic
		for (int i = 1; i < recs.size(); i++) {
			YKRecommendation rec = recs.get(i);
			YKTopic topic = rec.getmTopic();
			Fragment p = page(home, i);
			texts = texts(p.getView());
			assertTrue(texts.toString(), texts.contains(topic.getmCategory().getmName()));
			assertTrue(texts.toString(), texts.contains(topic.getmTitle()));
			assertTrue(texts.toString(), texts.contains("by " + topic.getMuser().getName()));
			assertTrue(texts.toString(), texts.contains("" + topic.getmReadCount()));
			// Type 6 pages use the black page-number images and the other types use the white
			// ones; page i shows image i - 1.
			int[] cur = rec.getType() == 6 ? BitmapUtil.cur_num_black : BitmapUtil.cur_num_white;
			View num = p.getView().findViewById(STYLE_CUR[rec.getType() - 2]);
			assertEquals(cur[i - 1], shadowOf(num.getBackground()).getCreatedFromResId());
			if (i == 1) {
				// Lets images arrive before the screenshot of the first topic page.
				settle();
				screenshot(home, "recommendation_topic");
			}
			p.getView().findViewById(STYLE_PAGES[rec.getType() - 2]).performClick();
			Intent detail = next();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(topic.getID(), ((YKTopic) detail.getSerializableExtra("topic")).getID());
			assertEquals(topic.getID(), detail.getStringExtra("topic_id"));
			assertEquals(topic.getmURL(), detail.getStringExtra("detail_url"));
		}
		assertTrue(page(home, recs.size()) instanceof LastFragment);
		// paging past the first topic marks the package read
		assertTrue(AppUtil.getReadState(app()));
	}

	@Test
	public void endPageGridOpensEachDaysPackages() throws Exception {
		NewHomeActivity home = recommendations();
		// Only the box holding this package time should be checked.
		int current = YKRecommendationLoader.getInstance().getPackageTime();
		// the packages the server has, by day: today first, then the four newest earlier days
		List<Integer> times = new ArrayList<Integer>(YKRecommendationLoader.getInstance().getAvailablePackages());
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
		List<String> days = new ArrayList<String>();
		// Today's label always comes first, even when today has no package. The loop then reads
		// times from the end, so with times ascending the newer days come first, each listed once.
		days.add(dayFormat.format(new Date()));
		for (int i = times.size() - 1; i >= 0; i--) {
			String d = dayFormat.format(new Date(times.get(i) * 1000L));
			if (!days.contains(d)) {
				days.add(d);
			}
		}
		// grid[row][slot] holds a package time. Example: a package at 12:00 yesterday lands in row
		// 1, slot 1. Days past row 4 and hours other than 07, 12 and 19 are dropped.
		Integer[][] grid = new Integer[5][3];
		SimpleDateFormat hour = new SimpleDateFormat("HH");
		for (int t : times) {
			int row = days.indexOf(dayFormat.format(new Date(t * 1000L)));
			int slot = java.util.Arrays.asList("07", "12", "19").indexOf(hour.format(new Date(t * 1000L)));
			if (row < 5 && slot >= 0) {
				grid[row][slot] = t;
			}
		}

		Fragment last = page(home, home.mJingFragment.mPager.getAdapter().getCount() - 1);
		idleFor(1100); // the countdown's first tick
		screenshot(home, "recommendation_end");
		for (int row = 0; row < 5; row++) {
			if (row > 0) {
				TextView title = (TextView) last.getView().findViewById(app().getResources()
						.getIdentifier("last_fragment_" + DAYS[row] + "_text", "id", app().getPackageName()));
				assertEquals(days.get(row), title.getText().toString());
			}
			for (int slot = 0; slot < 3; slot++) {
				// A box is enabled exactly where the grid has a package.
				assertEquals(row + "/" + slot, grid[row][slot] != null, box(last, row, slot).isEnabled());
				// only the package just finished counts as read
				assertEquals(row + "/" + slot, grid[row][slot] != null && grid[row][slot] == current,
						box(last, row, slot).isChecked());
			}
		}
		// The countdown text is shown as two digits, a colon and two digits.
		assertTrue(((TextView) last.getView().findViewById(R.id.last_fragment_time_text)).getText().toString()
				.matches("\\d\\d:\\d\\d"));

		// the morning box two days back opens that package
		box(last, 2, 0).performClick();
		// Opening a package is asynchronous, so the test waits for an activity to be queued.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent previous = next();
		assertEquals(PreviousActivity.class.getName(), previous.getComponent().getClassName());
		assertEquals((int) grid[2][0], previous.getIntExtra("packageTime", 0));
		// The captured intent is used to build the activity, which checks that it alone is enough
		// to load the pages.
		PreviousActivity shown = Robolectric.buildActivity(PreviousActivity.class, previous).setup().get();
		assertTrue(shown.mPager.getAdapter().getCount() > 1);

		// "into discovery"
		last.getView().findViewById(R.id.last_fragment_into_found_image).performClick();
		idleFor(500);
		assertTrue(home.mFoundFragment.isVisible());
		assertEquals(1, home.mLeftFragment.mListContent.getSelected());

		// an opened box stays checked on the next end page
		close(home);
		// Opened read, home starts on discovery, so menu entry 0 is tapped to return to
		// recommendations.
		NewHomeActivity home2 = home(true);
		menuClick(home2, 0);
		waitFor(() -> home2.mJingFragment.mPager != null && home2.mJingFragment.mPager.getAdapter().getCount() > 2);
		// The box opened earlier is still checked in the new activity, so its read mark is stored
		// outside the activity.
		assertTrue(box(page(home2, home2.mJingFragment.mPager.getAdapter().getCount() - 1), 2, 0).isChecked());
	}

	@Test
	public void noNetworkViewRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The network info is kept so it can be restored for the retry.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, home shows the no-network view and builds no pager.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewHomeActivity home = home(false);
		View noNet = home.findViewById(R.id.recommendation_no_net_layout);
		idleFor(500);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertNull(home.mJingFragment.mPager);

		shadowOf(cm).setActiveNetworkInfo(online);
		// The tap retries the load once the network is back.
		noNet.performClick();
		waitFor(() -> home.mJingFragment.mPager != null && home.mJingFragment.mPager.getAdapter().getCount() > 2);
		assertEquals(View.GONE, noNet.getVisibility());
	}

	@Test
	public void newPackageShowsBadgeUntilRecommendationsOpen() throws Exception {
		// a first poll (this run has none stored) finds nothing new, nor does home's own
		YKRecommendationManager.getInstance().initRefreshCenter();
		// The first poll of this run stores its package and reports nothing new.
		waitFor(() -> !YKRecommendationManager.getInstance().hasNew());
		// Stops that poller, so only home's own polling runs from here on.
		YKRecommendationManager.getInstance().onDestory();

		NewHomeActivity home = home(true);
		View badge = home.findViewById(R.id.left_hasnew_btn);
		settle(); // home's first poll: nothing new
		idleFor(31000); // a badge check
		assertFalse(home.isJingClick());
		assertEquals(View.GONE, badge.getVisibility());

		// Returns the id of the newly published package.
		String id = backend.publishRecommendation();
		idleFor(30000); // the poll at 60 s
		waitFor(() -> YKRecommendationManager.getInstance().hasNew());
		idleFor(30000); // the badge check at 90 s
		assertEquals(View.VISIBLE, badge.getVisibility());
		// While a new package waits, the right button keeps an animation attached.
		assertTrue(home.mRightBtn.getAnimation() != null);
		View menuNew = menuRow(home, 0).findViewById(R.id.left_listview_item_new_text);
		assertEquals(View.VISIBLE, menuNew.getVisibility());

		// recommendations from the menu: the new package shows and the marks go
		menuClick(home, 0);
		// The loader's package id changes only when the new package has been loaded.
		waitFor(() -> id.equals(YKRecommendationLoader.getInstance().getPagakgeId()));
		idleFor(500);
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(home.isJingClick());
		// Opening recommendations clears the animation along with the badges.
		assertNull(home.mRightBtn.getAnimation());
		assertEquals(View.GONE, menuRow(home, 0).findViewById(R.id.left_listview_item_new_text).getVisibility());
		assertTrue(page(home, 0) instanceof FirstFragment);
	}


	/** The package at time (0: the newest); the times the server has go into times when given. */
	static ArrayList<YKRecommendation> fetch(int time, List<Integer> times) throws Exception {
		// A list serves as a holder the callback can fill; only the first answer is returned.
		List<ArrayList<YKRecommendation>> out = new ArrayList<ArrayList<YKRecommendation>>();
		// Of the callback's arguments, only the recommendations and the available times are used.
		YKRecommendationManager.getInstance().requestRecommendations(time, (r, recs, t, id, pt, m, n, e) -> {
			out.add(recs);
			if (times != null) times.addAll(t);
		});
		waitFor(() -> !out.isEmpty());
		return out.get(0);
	}

	@Test
	public void pagesShowTheirTopicsAfterRecreation() throws Exception {
		// a cover and one page of each style, gathered from the server's packages
		List<Integer> times = new ArrayList<Integer>();
		fetch(0, times);
		// Indexed by type; slot 0 stays unused, type 1 is the cover and types 2 to 6 are the
		// styles.
		YKRecommendation[] byType = new YKRecommendation[7];
		// Walks packages from the last entry backwards and stops once types 1 to 6 all have an
		// entry, keeping the last one seen for each type.
		for (int i = times.size() - 1; Arrays.asList(byType).subList(1, 7).contains(null); i--) {
			for (YKRecommendation r : fetch(times.get(i), null)) {
				byType[r.getType()] = r;
			}
		}
		// recs[0] is the cover and recs[i] has type i + 1, so page i uses style index i - 1.
		ArrayList<YKRecommendation> recs = new ArrayList<YKRecommendation>(Arrays.asList(byType).subList(1, 7));
		// The last entry of the times list is used as the package time.
		int time = times.get(times.size() - 1);
		ActivityController<PreviousActivity> c = Robolectric.buildActivity(PreviousActivity.class,
				new Intent(app(), PreviousActivity.class).putExtra("recommendations", recs).putExtra("packageTime", time)).setup();
		// Visiting pages 1 to 5 creates every page fragment, so that recreate has to restore them
		// all.
		for (int i = 1; i <= 5; i++) { // every page made before the recreation
			c.get().mPager.setCurrentItem(i, false);
			idleFor(100);
		}
		c.recreate(); // as on rotation: the fragment manager brings the pages back
		// Steps back through the restored pages, the same way the pager would.
		for (int i = 5; i >= 0; i--) {
			c.get().mPager.setCurrentItem(i, false);
			idleFor(100);
			// Pages are found by the tag the support FragmentPagerAdapter gives them: the pager id
			// plus the position.
			View p = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.previous_pager + ":" + i).getView();
			assertTrue(texts(p).toString(), texts(p).contains(i == 0 ? recs.get(0).getmTitle() : recs.get(i).getmTopic().getmTitle()));
			if (i > 0) {
				int[] cur = i == 5 ? BitmapUtil.cur_num_black : BitmapUtil.cur_num_white;
				assertEquals(cur[i - 1], shadowOf(p.findViewById(STYLE_CUR[i - 1]).getBackground()).getCreatedFromResId());
			}
		}
		// the cover keeps its package time and its link
		String day = new SimpleDateFormat("MM月dd日").format(new Date(time * 1000L));
		assertTrue(((TextView) c.get().findViewById(R.id.first_date_text)).getText().toString().startsWith(day));
		c.get().findViewById(R.id.first_fragment_layout).performClick();
		assertEquals(recs.get(0).getmTopic().getmURL(), next().getStringExtra("url"));
	}

	@Test
	public void endPageRowsFollowPackageDaysAfterRecreation() throws Exception {
		// Uses start() to keep the controller, which recreate needs.
		ActivityController<NewHomeActivity> c = start(false);
		waitFor(() -> c.get().mJingFragment.mPager != null && c.get().mJingFragment.mPager.getAdapter().getCount() > 2);
		// packages of one earlier day only, none today
		List<Integer> avail = YKRecommendationLoader.getInstance().getAvailablePackages();
		List<Integer> all = new ArrayList<Integer>(avail);
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日");
		String today = f.format(new Date());
		avail.removeIf(t -> today.equals(f.format(new Date(t * 1000L))));
		String newest = f.format(new Date(Collections.max(avail) * 1000L));
		// After today is removed, only the newest remaining day is kept.
		avail.removeIf(t -> !newest.equals(f.format(new Date(t * 1000L))));
		try {
			// The end page must exist before recreate so that it is restored and not built afresh.
			page(c.get(), c.get().mJingFragment.mPager.getAdapter().getCount() - 1);
			c.recreate(); // as on rotation
			settle();
			Fragment last = null;
			for (Fragment fr : c.get().getSupportFragmentManager().getFragments()) {
				if (fr instanceof LastFragment && fr.getView() != null) last = fr;
			}
			// the end page keeps the package just read: its text and its box (a published one may have none)
			int time = YKRecommendationLoader.getInstance().getPackageTime();
			String slot = YKUtil.isMorning(time) ? "早" : YKUtil.isNoon(time) ? "午" : "晚";
			assertEquals("今天的" + slot + "报内容已经全部看完了", ((TextView) last.getView().findViewById(R.id.last_fragment_text)).getText());
			int hour = Arrays.asList("07", "12", "19").indexOf(new SimpleDateFormat("HH").format(new Date(time * 1000L)));
			// A package whose hour is not 07, 12 or 19 has no box; otherwise its box is in row 0
			// if it is today's package and in row 1 if not.
			assertTrue(hour < 0 || box(last, today.equals(f.format(new Date(time * 1000L))) ? 0 : 1, hour).isChecked());
			// today's row and the rows with no day stay off; the second row is the earlier day
			assertEquals(newest, ((TextView) last.getView().findViewById(R.id.last_fragment_yesterday_text)).getText().toString());
			for (int row = 0; row < 5; row++) {
				// Only row 1, the earlier day, has a package, so it alone is enabled.
				assertEquals(row == 1, box(last, row, 0).isEnabled());
			}
			// leaving before the package arrives: it is marked read, nothing opens
			box(last, 1, 0).performClick();
			close(c.get());
			settle();
			// The stored read marks must include the earliest package time still left in the list.
			assertTrue(app().getSharedPreferences("LastFragment", 0).getString("readStatus", "").contains("" + Collections.min(avail)));
			assertNull(next());
		} finally {
			// Restores the shared list even when an assertion fails, so later tests see every
			// package.
			avail.clear();
			avail.addAll(all);
		}
	}
}
