/*
 * Checks WeMediaActivity given one topic of author 201. The activity lists that author's five
 * topics and opens one for a result, marking it read in the "personal" read store. It keeps a
 * recycled row's read styling from reaching an unread topic and reports when no more topics exist.
 */
package com.calnelor.redian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.view.View;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.utils.YKTopicReadStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeMediaActivityTest extends AppTestCase {

	/** A topic of author 201 (热点君), as a list row would hand it over. */
	static YKTopic authorTopic() throws Exception {
		// Builds a minimal topic that carries only its own id and its user's id and name.
		return YKTopic.parse(new JSONObject("{\"id\":\"1001\",\"user\":{\"id\":\"201\",\"name\":\"热点君\"}}"));
	}

	private static ListAdapter rows(XListView list) {
		// Unwraps the header view adapter so that counts and items cover data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void listsAuthorTopicsAndOpensThemMarkedRead() throws Exception {
		Intent intent = new Intent().putExtra("topic", authorTopic());
		final WeMediaActivity activity = Robolectric.buildActivity(WeMediaActivity.class, intent).setup().get();
		final XListView list = (XListView) activity.findViewById(R.id.personal_activity_listview);
		// The wait is for exactly five rows, the author's full list on one page.
		waitFor(() -> rows(list).getCount() == 5);
		YKTopic first = (YKTopic) rows(list).getItem(0);
		assertEquals("1001", first.getID());
		screenshot(activity, "wemedia");

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("topic_id"));
		assertTrue(new YKTopicReadStore(activity, "personal").isExsit("1001"));
		shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
		// The result flips the read flag on the same topic object the adapter holds.
		assertTrue(first.isIsRead());

		// an unread topic drawn into the recycled row of a read one looks unread
		View row = rows(list).getView(0, null, list);
		// Row 3 (topic 1025) is drawn into the view built for the read row 0. Its title alpha must
		// go back to 1.
		View reused = rows(list).getView(3, row, list);
		assertEquals("1025", ((YKTopic) rows(list).getItem(3)).getID());
		assertEquals(1f, reused.findViewById(R.id.classify_item_weibo_title_text).getAlpha(), 0f);

		// all five shown: loading more adds nothing and says so
		activity.onLoadMore();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.home_no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows(list).getCount());
	}
}
