/*
 * Exercises NewHomeActivity's category and favourites screens through HomeTestCase's helpers
 * (home, menuClick, loginToFavourites, logout, idleFor). It covers category paging, opening rows,
 * dimming read topics, failed requests that must close progress and footer, and the favourites
 * empty view and paging. The static helpers address data rows by index on the list's own wrapping
 * adapter, adding the header count back to each position. progressShowing treats whatever dialog
 * came last as the progress indicator.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKFavorite;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKAddCollectManager;
import com.calnelor.redian.model.managers.YKGeneralCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoryFavoriteTest extends HomeTestCase {

	static int rows(XListView list) {
		// Subtracts headers and footers from the wrapping adapter's count, leaving data rows only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static Object item(XListView list, int row) {
		// Shifts the row index by the header count, since the wrapping adapter places headers
		// first.
		return list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	static View row(XListView list, int row, View recycled) {
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), recycled, list);
	}

	static View footer(XListView list) {
		// The footer is the last position of the wrapping adapter.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void tapRow(XListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		// Builds the row's view and hands it to the click along with the header-adjusted position.
		list.performItemClick(row(list, row, null), position, position);
	}

	static boolean weibo(YKTopic topic) {
		// The source type picks the row layout: "weibo" rows use the weibo title view and all
		// other rows use the weixin one.
		return "weibo".equals(topic.getmSource().getmType());
	}

	static boolean progressShowing() {
		// Looks only at the latest dialog of any kind, so the check is reliable only while no
		// other dialog has been shown since the progress.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void categoryPagesOpensRowsAndDimsReadOnes() throws Exception {
		NewHomeActivity home = home(true);
		menuClick(home, 2); // 明星: twelve topics, two pages
		XListView list = (XListView) home.findViewById(R.id.classify_listview);
		// Category 2 gives ten rows on the first page and twelve after one load more. A further
		// load more only shows the no-more-data toast.
		waitFor(() -> rows(list) == 10);
		assertFalse(progressShowing());
		footer(list).performClick();
		waitFor(() -> rows(list) == 12);
		footer(list).performClick();
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

		YKTopic topic = (YKTopic) item(list, 1);
		// The list is scrolled before the tap so that the check after the result can see whether
		// the position was kept.
		list.scrollListBy(600);
		idleFor(100);
		int first = list.getFirstVisiblePosition();
		tapRow(list, 1);
		Intent detail = shadowOf(app()).getNextStartedActivityForResult().intent;
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topic.getID(), detail.getStringExtra("topic_id"));
		assertEquals(topic.getID(), ((YKTopic) detail.getSerializableExtra("topic")).getID());
		shadowOf(home).receiveResult(detail, Activity.RESULT_OK, null);
		idleFor(100);
		assertEquals(first, list.getFirstVisiblePosition()); // the list stays where it was
		// title dimmed; a recycled row of an unread topic in the same layout is not
		int id = weibo(topic) ? R.id.classify_item_weibo_title_text : R.id.classify_item_weixin_title_text;
		View read = row(list, 1, null);
		// A read row's title is dimmed to 0.6 alpha.
		assertEquals(0.6f, read.findViewById(id).getAlpha(), 0.01);
		int unread = 2;
		// Looks for the next row that uses the same layout as the read one, so the recycled view
		// really is of that layout.
		while (weibo((YKTopic) item(list, unread)) != weibo(topic)) {
			unread++;
		}
		assertEquals(1f, row(list, unread, read).findViewById(id).getAlpha(), 0.01);
		// the same in the weixin layout, in a category that has it
		menuClick(home, 3);
		waitFor(() -> !progressShowing());
		// a and b are the first two weixin-layout rows of category 3.
		int a = 0;
		while (weibo((YKTopic) item(list, a))) {
			a++;
		}
		int b = a + 1;
		while (weibo((YKTopic) item(list, b))) {
			b++;
		}
		// Row a is rebuilt right after the tap with no result delivered, so marking it read
		// happens on the tap itself.
		tapRow(list, a);
		read = row(list, a, null);
		assertEquals(0.6f, read.findViewById(R.id.classify_item_weixin_title_text).getAlpha(), 0.01);
		assertEquals(1f, row(list, b, read).findViewById(R.id.classify_item_weixin_title_text).getAlpha(), 0.01);
	}

	@Test
	public void failedCategoryRequestsCloseProgressAndFooter() throws Exception {
		NewHomeActivity home = home(true);
		int toasts = ShadowToast.shownToastCount();
		// failNext makes the next request to that path fail. The progress dialog shows, closes,
		// and exactly one toast is added.
		backend.failNext("/2.0/category/article");
		menuClick(home, 3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgress);
		waitFor(() -> !progressShowing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		menuClick(home, 2);
		XListView list = (XListView) home.findViewById(R.id.classify_listview);
		waitFor(() -> rows(list) == 10);
		// A failed load more shows the footer spinner and then hides it. The row count stays at
		// ten and one more toast appears.
		backend.failNext("/2.0/category/article");
		View footer = footer(list);
		footer.performClick();
		View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(10, rows(list));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void favouritesEmptyViewPagingAndRows() throws Exception {
		logout();
		// A user name made from nanoTime gives each run its own account on the backend.
		String user = "p5fav" + System.nanoTime() % 100000;
		backend.addUser(user, "123456", "收藏者");
		NewHomeActivity home = home(true);
		loginToFavourites(home, user, "123456");
		waitFor(() -> !progressShowing());
		View empty = home.findViewById(R.id.favorite_no_data_layout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		screenshot(home, "favourites_empty");

		// 21 favourites: a page of 20, then the last one
		int[] done = new int[1];
		// The counter rises on every callback, successful or not, so the wait only ensures that
		// all 21 requests have answered.
		for (int i = 0; i < 21; i++) {
			YKAddCollectManager.getInstnace().requestAddCollect("" + (1001 + i), new YKGeneralCallBack() {
				@Override
				public void callback(YKResult result) {
					done[0]++;
				}
			});
		}
		waitFor(() -> done[0] == 21);
		// Going back and reopening the favourites makes the list load again with the new
		// favourites.
		home.findViewById(R.id.favorite_back_btn).performClick();
		idleFor(500);
		home.findViewById(R.id.user_center_collection_layout).performClick();
		XListView list = (XListView) home.findViewById(R.id.favorite_listview);
		// The first page holds 20 favourites, and the footer brings in the 21st.
		waitFor(() -> rows(list) == 20);
		assertEquals(View.GONE, empty.getVisibility());
		footer(list).performClick();
		waitFor(() -> rows(list) == 21);
		java.util.List<String> ids = backend.getFavoriteTopicIds(backend.findUserId(user));
		// Row 20 must be the backend's 21st favourite id, so the list keeps the backend's order.
		assertEquals(ids.get(20), ((YKFavorite) item(list, 20)).getTopic().getID());

		YKTopic topic = ((YKFavorite) item(list, 0)).getTopic();
		tapRow(list, 0);
		// Favourites open their topic with a plain start, not a start for a result.
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(topic.getID(), detail.getStringExtra("topic_id"));

		// a failed list request closes the progress and shows the error
		int toasts = ShadowToast.shownToastCount();
		backend.failNext("/2.0/favorite/my");
		home.findViewById(R.id.user_center_collection_layout).performClick();
		waitFor(() -> !progressShowing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Logs out at the end so the next test starts without a user.
		logout();
	}
}
