/*
 * Checks the left menu. Each category entry opens a CategoryFragment with that category's topics
 * and colour, and highlights its own entry. The discovery and recommendation entries switch
 * fragments and the selection. Page and app events are queued for tracking, and the logged-out
 * header leads through login to the favourites list. ITEMS holds the menu order, with 0 for
 * recommendations, 1 for discovery and 2 onward for categories; its strings are the category names
 * the server data must carry.
 */
package com.calnelor.redian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.CountUrl;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKCategoryManager;

import org.junit.Test;

public class LeftMenuTest extends HomeTestCase {

	/**
	 * Must match the adapter's order, because the index is both the menu position and the expected
	 * category name.
	 */
	static final String[] ITEMS = { "推荐", "发现", "明星", "旅行", "健康", "美食", "美容", "电影", "正能量", "情感", "星座",
			"时尚", "设计", "幽默" };

	static TextView itemText(NewHomeActivity home, int item) {
		return (TextView) menuRow(home, item).findViewById(R.id.left_listview_item_text);
	}

	@Test
	public void itemsOpenTheirPagesAndCategoriesInTheirColours() throws Exception {
		NewHomeActivity home = home(true);
		// The adapter holds exactly one row per entry, fourteen in all.
		assertEquals(ITEMS.length, home.mLeftFragment.mAdapter.getCount());
		// The menu is opened and allowed to slide in before the screenshot.
		home.showLeftMenu();
		idleFor(500);
		screenshot(home, "left_menu");
		// Walks only the category entries 2 to 13.
		for (int item = 2; item < ITEMS.length; item++) {
			menuClick(home, item);
			// Picking a category closes the sliding menu.
			assertFalse(home.getSlidingMenu().isMenuShowing());
			assertTrue(home.getSupportFragmentManager().getFragments().stream()
					.anyMatch(f -> f instanceof CategoryFragment && f.isVisible()));
			assertEquals(ITEMS[item], ((TextView) home.findViewById(R.id.classify_top_text)).getText());
			XListView list = (XListView) home.findViewById(R.id.classify_listview);
			ListAdapter rows = list.getAdapter();
			// Waits until the category list holds more than its header and footer rows, so at
			// least one topic has loaded.
			waitFor(() -> rows.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
			// the category the menu asked for: its topics and its colour
			YKTopic first = (YKTopic) rows.getItem(list.getHeaderViewsCount());
			// The first topic's category name must be the menu label, which proves the right
			// category was requested.
			assertEquals(ITEMS[item], first.getmCategory().getmName());
			// The expected colour comes from the category manager by category id, not from a fixed
			// value.
			int colour = YKCategoryManager.getInstance().getBgColor(first.getmCategory().getID());
			assertEquals(colour, ((ColorDrawable) home.findViewById(R.id.classify_top_layout).getBackground()).getColor());
			// the chosen item is highlighted in that colour, the others grey
			assertEquals(colour, itemText(home, item).getCurrentTextColor());
			// Checks a different entry, item 3 when item 2 is selected and item 2 otherwise, which
			// must be the opaque grey 0xff666666.
			assertEquals(0xff666666, itemText(home, item == 2 ? 3 : 2).getCurrentTextColor());
			if (item == 2) {
				screenshot(home, "category");
			}
		}
		menuClick(home, 1);
		assertTrue(home.mFoundFragment.isVisible());
		// The menu's selection index follows the entry tapped.
		assertEquals(1, home.mLeftFragment.mListContent.getSelected());
		menuClick(home, 0);
		assertTrue(home.mJingFragment.isVisible());
		assertEquals(0, home.mLeftFragment.mListContent.getSelected());
	}

	@Test
	public void pagesTopicsAndAppOpenCloseAreTracked() throws Exception {
		// The unread state opens recommendations, hence the expected RecommendationFragment
		// page-start hit.
		NewHomeActivity home = home(false);
		waitFor(() -> tracked(CountUrl.APP_OPEN) && tracked(CountUrl.PAGE_START + "RecommendationFragment"));
		home.showLeftMenu();
		idleFor(500);
		menuClick(home, 1);
		XListView found = (XListView) home.findViewById(R.id.found_listview);
		waitFor(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
		// The first feed item is captured so that its topic-shown hit can be looked for.
		YKDiscovery first = (YKDiscovery) found.getAdapter().getItem(found.getHeaderViewsCount());
		menuClick(home, 2);
		// Closing home is what produces the app-close hit and the left menu's page-end hit.
		close(home);
		waitFor(() -> tracked(CountUrl.PAGE_START + "LeftMenuFragment") && tracked(CountUrl.PAGE_END + "LeftMenuFragment")
				&& tracked(CountUrl.PAGE_START + "DiscoveryFragment") && tracked(CountUrl.PAGE_START + "CategoryFragment")
				&& tracked("topicshown?topicid=" + first.getTopic().getID()) && tracked(CountUrl.APP_CLOSE));
		assertFalse(tracked(CountUrl.PAGE_END + "DiscoveryFragment"));
	}

	@Test
	public void headerShowsLoginAndOpensFavourites() throws Exception {
		// Logging out first makes the header show the login text.
		logout();
		NewHomeActivity home = home(true);
		TextView name = (TextView) home.findViewById(R.id.user_center_head_name);
		assertEquals(app().getString(R.string.login_text), name.getText());
		loginToFavourites(home, "redian_test", "123456");
		assertEquals("测试用户", name.getText());
		assertTrue(home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof FavoriteFragment && f.isVisible()));
		XListView list = (XListView) home.findViewById(R.id.favorite_listview);
		// The expected count is whatever the backend fixture holds for this user.
		int favourites = backend.getFavoriteTopicIds(backend.findUserId("redian_test")).size();
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == favourites);
		screenshot(home, "favourites");
		// Logs out again so that later tests start logged out.
		logout();
	}
}
