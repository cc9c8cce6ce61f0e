/*
 * Drives the discovery feed of NewHomeActivity under Robolectric and checks what its list draws
 * and what its taps start. The helpers turn a feed row index into an adapter position by adding
 * the list's header count. layoutOf decides from a row's type and source which of the five item
 * layouts should be visible, and title finds that layout's title view. Every test starts from
 * discovery(), which opens home in the read state and waits until rows and the header title have
 * loaded. The tests then tap rows, the ad header and the footer, and check the started intents,
 * toasts, row views and alpha values.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryTest extends HomeTestCase {

	/**
	 * The order matters: layoutOf picks entries by index from type and source, title matches
	 * entries 0 to 3 by value, and readRowsStayDimmed treats entry 4 as the big-image layout.
	 */
	static final int[] LAYOUTS = { R.id.found_item_weibo_a_layout, R.id.found_item_weixin_a_layout,
			R.id.found_item_weibo_b_layout, R.id.found_item_weixin_b_layout, R.id.found_item_all_img_layout };
	/**
	 * Uses the JVM's default locale and time zone, so it matches the app's date text only if the
	 * app formats with the same pattern on the same machine.
	 */
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd  EEEE");

	static XListView list(NewHomeActivity home) {
		return (XListView) home.findViewById(R.id.found_listview);
	}

	/** Rows of the feed (list positions less the pull header, the ad header and the footer). */
	static int rows(XListView list) {
		// Example: an adapter count of 23 with two headers and one footer gives 20 feed rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static YKDiscovery item(XListView list, int row) {
		// Row 0 is the first feed item and not the pull header, because the header count is added
		// here.
		return (YKDiscovery) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	/** The row as the list draws it, in a new view or in a recycled one. */
	static View row(XListView list, int row, View recycled) {
		// Passing a recycled view checks that rebinding a view left over from another item resets
		// what that item set.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), recycled, list);
	}

	/** The one of the five layouts that fits the row: A rows one image, B rows three, others big. */
	static int layoutOf(YKDiscovery d) {
		// Any source type other than the literal, including null, takes the second choice of each
		// pair; a null topic or source would throw here.
		boolean weibo = "weibo".equals(d.getTopic().getmSource().getmType());
		// Example: type 1 with the matching source gives LAYOUTS[0], type 2 with another source
		// gives LAYOUTS[3], and any other type, such as 3, gives LAYOUTS[4] whatever the source.
		return d.getmType() == 1 ? LAYOUTS[weibo ? 0 : 1] : d.getmType() == 2 ? LAYOUTS[weibo ? 2 : 3] : LAYOUTS[4];
	}

	/** The title line of a one-image or three-image row. */
	static TextView title(View row, YKDiscovery d) {
		int layout = layoutOf(d);
		// Anything other than the first three layouts falls through to the last id, so callers
		// pass only one-image or three-image rows.
		int id = layout == LAYOUTS[0] ? R.id.found_item_weibo_a_title_text : layout == LAYOUTS[1]
				? R.id.found_item_weixin_a_title_text : layout == LAYOUTS[2] ? R.id.found_item_weibo_b_title_text
						: R.id.found_item_weixin_b_title_text;
		return (TextView) row.findViewById(id);
	}

	static NewHomeActivity discovery() throws Exception {
		NewHomeActivity home = home(true);
		// Waiting on both conditions means the feed request and the header request have both been
		// answered.
		waitFor(() -> rows(list(home)) > 0
				&& ((TextView) home.findViewById(R.id.found_header_title)).getText().length() > 0);
		return home;
	}

	static void tapRow(XListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// The view, the position and the id are all the header-inclusive position, which is what
		// the list's click listener receives from a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void feedShowsAdRowsDaysAndLoadsMore() throws Exception {
		NewHomeActivity home = discovery();
		XListView list = list(home);
		// These expected values are the backend fixture's header title, today's date and its count
		// of twenty new articles.
		assertEquals("热点专题：身边的平凡英雄", ((TextView) home.findViewById(R.id.found_header_title)).getText());
		assertEquals(DAY.format(new Date()), ((TextView) home.findViewById(R.id.found_header_date)).getText());
		assertEquals("已更新20篇文章", ((TextView) home.findViewById(R.id.found_fragment_toast_new)).getText());
		assertEquals(20, rows(list));
		// Lets animations and delayed posts finish before the screenshot is taken.
		idleFor(1500);
		screenshot(home, "discovery");

		// Starting from null makes the first row always carry a date split.
		String day = null;
		for (int i = 0; i < rows(list); i++) {
			YKDiscovery d = item(list, i);
			View v = row(list, i, null);
			for (int layout : LAYOUTS) {
				// The row index is the message, so a failure names the row; exactly one layout is
				// visible and the other four are GONE.
				assertEquals(i + "", layout == layoutOf(d) ? View.VISIBLE : View.GONE, v.findViewById(layout).getVisibility());
			}
			// a day's first row carries the day
			String rowDay = DAY.format(new Date(d.getCreatedAt() * 1000L));
			// createdAt is in seconds, hence the ×1000. The split shows only where a row's day
			// differs from the row above, which presumes the feed is ordered by date.
			assertEquals(i + "", !rowDay.equals(day), v.findViewById(R.id.found_item_split_date_layout).getVisibility() == View.VISIBLE);
			if (!rowDay.equals(day)) {
				assertEquals(rowDay, ((TextView) v.findViewById(R.id.found_item_split_date)).getText());
			}
			day = rowDay;
		}

		// the ad and the rows open their topics
		View header = list.getAdapter().getView(1, null, list);
		// Adapter position 1 is the ad header; position 0 is the pull header.
		assertTrue(header instanceof DiscoveryHeaderView);
		((android.view.ViewGroup) header).getChildAt(0).performClick();
		// The ad opens DetailActivity with the fixture's ad topic id.
		Intent ad = shadowOf(app()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("1004", ad.getStringExtra("topic_id"));
		// Row 3 stands for any ordinary feed row.
		tapRow(list, 3);
		Intent detail = shadowOf(app()).getNextStartedActivity();
		YKTopic topic = item(list, 3).getTopic();
		assertEquals(topic.getID(), detail.getStringExtra("topic_id"));
		assertEquals(topic.getmURL(), detail.getStringExtra("detail_url"));

		// load more: older rows at the end, down to the oldest, then nothing more
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The footer is the adapter's last position, and the same footer view is clicked for every
		// page.
		footer.performClick();
		waitFor(() -> rows(list) > 20);
		// Feed ids are numeric and the loaded page holds older items, so row 20 has a smaller id
		// than row 19.
		assertTrue(Long.parseLong(item(list, 20).getID()) < Long.parseLong(item(list, 19).getID()));
		// Pages load until the last row is the fixture's oldest item "3001"; each click must add
		// rows before the loop goes on.
		while (!"3001".equals(item(list, rows(list) - 1).getID())) {
			int n = rows(list);
			footer.performClick();
			waitFor(() -> rows(list) > n);
		}
		// With the oldest row shown, one more click adds nothing and shows a toast instead.
		footer.performClick();
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refreshAddsNewRowsUnderTheBannerAndDay() throws Exception {
		NewHomeActivity home = discovery();
		XListView list = list(home);
		// Kept so the test can check that the old top row moves down one place.
		String top = item(list, 0).getID();
		// Lets the first update toast hide, so the visible toast checked below comes from the
		// refresh.
		idleFor(1500);
		String id = backend.publishDiscovery("1005");
		list.startRefreash();
		// Exactly 21 rows: the twenty shown plus the single published item.
		waitFor(() -> rows(list) == 21);
		assertEquals("已更新1篇文章", ((TextView) home.findViewById(R.id.found_fragment_toast_new)).getText());
		assertEquals(View.VISIBLE, home.findViewById(R.id.found_fragment_toast_new).getVisibility());
		assertEquals(id, item(list, 0).getID());
		assertEquals(top, item(list, 1).getID());
		// the day heads its newest row
		String today = DAY.format(new Date(item(list, 0).getCreatedAt() * 1000L));
		assertEquals(today, ((TextView) row(list, 0, null).findViewById(R.id.found_item_split_date)).getText());
		// The second row hides its split only when it falls on the same day as the new top row.
		if (today.equals(DAY.format(new Date(item(list, 1).getCreatedAt() * 1000L)))) {
			assertEquals(View.GONE, row(list, 1, null).findViewById(R.id.found_item_split_date_layout).getVisibility());
		}
		// The update toast hides again after about 1.5 s of looper time.
		idleFor(1500);
		assertEquals(View.GONE, home.findViewById(R.id.found_fragment_toast_new).getVisibility());
	}

	@Test
	public void readRowsStayDimmed() throws Exception {
		NewHomeActivity home = discovery();
		XListView list = list(home);
		int read = 0;
		// Skips big-image rows, because title() cannot find their title.
		while (layoutOf(item(list, read)) == LAYOUTS[4]) {
			read++;
		}
		int unread = read + 1;
		// Finds a later row that uses the same layout, so the read row's view can be rebound to it
		// as a recycled view.
		while (layoutOf(item(list, unread)) != layoutOf(item(list, read))) {
			unread++;
		}
		String readId = item(list, read).getID();
		// Scrolling first lets the test check that returning from the detail page keeps the scroll
		// position.
		list.scrollListBy(600);
		idleFor(100);
		int first = list.getFirstVisiblePosition();
		tapRow(list, read);
		// The detail page is started for a result, and feeding RESULT_OK back is what marks the
		// row read.
		Intent detail = shadowOf(app()).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(detail, Activity.RESULT_OK, null);
		idleFor(100);
		assertEquals(first, list.getFirstVisiblePosition()); // the list stays where it was
		View dimmed = row(list, read, null);
		// A read row's title is drawn at alpha 0.6, compared within 0.01.
		assertEquals(0.6f, title(dimmed, item(list, read)).getAlpha(), 0.01);
		// a recycled row of an unread item is not dimmed
		assertEquals(1f, title(row(list, unread, dimmed), item(list, unread)).getAlpha(), 0.01);

		// A fresh home must still dim the row, so the read state outlives the activity.
		close(home);
		NewHomeActivity again = discovery();
		XListView list2 = list(again);
		int row = 0;
		// Looks the row up by id, because its position in the new list can differ.
		while (!item(list2, row).getID().equals(readId)) {
			row++;
		}
		assertEquals(0.6f, title(row(list2, row, null), item(list2, row)).getAlpha(), 0.01);
		assertEquals(1f, title(row(list2, unread, null), item(list2, unread)).getAlpha(), 0.01);
	}

	@Test
	public void rowsOfFewImagesBindAndAFullPageRefreshRedraws() throws Exception {
		NewHomeActivity home = discovery();
		XListView list = list(home);
		// three-image rows of topics with one or two pictures
		int few = 0;
		for (int i = 0; i < rows(list); i++) {
			java.util.List<YKImage> images = item(list, i).getTopic().getmImages();
			if (item(list, i).getmType() == 2) {
				// Cuts the topic's image list in place. Example: the first three-image row keeps
				// one picture (few 0 → subList(1, size)), the next keeps two, and so on
				// alternating. Binding each row must then not fail.
				images.subList(1 + few++ % 2, images.size()).clear();
				row(list, i, null);
			}
		}
		// At least two rows, so both the one-picture and the two-picture cases were bound.
		assertTrue(few > 1);

		// twenty new items take the place of the twenty shown: the rows on screen show them
		String id = null;
		// Publishes ids 1001 to 1020; the last one published is the newest.
		for (int i = 0; i < 20; i++)
			id = backend.publishDiscovery("" + (1001 + i));
		String newest = id;
		list.startRefreash();
		// The refresh has landed once the newest published item is the top row.
		waitFor(() -> newest.equals(item(list, 0).getID()));
		idleFor(100);
		int shown = 0;
		for (int c = 0; c < list.getChildCount(); c++) {
			// Maps on-screen child c to a feed row. Example: first visible position 2, one header
			// row before it and c = 0 give row 1. Headers and the footer fall outside 0..rows-1
			// and are skipped.
			int r = list.getFirstVisiblePosition() + c - list.getHeaderViewsCount();
			if (r >= 0 && r < rows(list)) {
				// The on-screen child must show the same texts as a freshly bound view of its row,
				// which shows the visible rows were redrawn and not left stale.
				assertEquals(texts(row(list, r, null)), texts(list.getChildAt(c)));
				shown++;
			}
		}
		assertTrue(shown > 0);
	}
}
