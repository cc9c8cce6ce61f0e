/*
 * Drives CommentActivity under Robolectric against the test backend and checks what the list, the
 * editor, the like button and the report dialog show, and what the backend records. The static
 * helpers are shared with DetailActivityTest. open starts the screen for a topic and waits out its
 * loading dialog. rows and row reach the list's header-wrapped adapter, and login signs in through
 * YKLoginManager2 without any UI. Expected values are read from backend before and after each
 * action, so counts and contents come from the same data the screen fetched.
 */
package com.calnelor.redian.activity;

import static com.calnelor.redian.activity.DetailActivityTest.app;
import static com.calnelor.redian.activity.DetailActivityTest.loginThroughDialog;
import static com.calnelor.redian.activity.DetailActivityTest.logout;
import static com.calnelor.redian.activity.DetailActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.managers.YKLoginManager2;
import com.calnelor.redian.utils.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends AppTestCase {

	/**
	 * Returns only after the latest dialog has been dismissed, so the first page of comments is
	 * already bound when callers read the adapter.
	 */
	static CommentActivity open(String topicId) throws Exception {
		Intent i = new Intent(app(), CommentActivity.class).putExtra("topic_id", topicId);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		return a;
	}

	/**
	 * The XListView wraps the comment adapter with header and footer rows. getWrappedAdapter gives
	 * the comment count alone, while positions on this adapter include the headers.
	 */
	static HeaderViewListAdapter rows(CommentActivity a) {
		return (HeaderViewListAdapter) ((XListView) a.findViewById(R.id.activity_comment_listview)).getAdapter();
	}

	/** A fresh row view for comment i, bound as the list binds it. */
	static View row(CommentActivity a, int i) {
		// Adding getHeadersCount lets i count comments from zero. A null convertView makes the row
		// inflate anew, so it shows the item's current state rather than a recycled view's.
		return rows(a).getView(rows(a).getHeadersCount() + i, null, (XListView) a.findViewById(R.id.activity_comment_listview));
	}

	/**
	 * Logs out first so the wait below can end only when this request sets AppUtil.loginUser, not
	 * because an earlier login was still present.
	 */
	static void login() throws Exception {
		logout();
		YKLoginManager2.getInstnace().requestLogin("redian_test", "123456", null);
		waitFor(() -> AppUtil.loginUser != null);
	}

	@Test
	public void listsRefreshesAndLoadsMore() throws Exception {
		CommentActivity a = open("1001");
		XListView list = (XListView) a.findViewById(R.id.activity_comment_listview);
		// The first page holds 20 comments, and this topic must have more for the footer load
		// below to add rows.
		assertEquals(20, rows(a).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		screenshot(a, "comments");
		// tapping the footer loads the rest
		View footer = rows(a).getView(rows(a).getCount() - 1, null, list);
		// The footer is the adapter's last position, after every header and comment row.
		footer.performClick();
		// Read after the first click so the wait compares against the full stored list. If the
		// topic had 27 comments, the list would grow from 20 to 27.
		int all = backend.getComments("1001").size();
		waitFor(() -> rows(a).getWrappedAdapter().getCount() == all);
		footer.performClick();
		// A second footer tap with nothing left must only show the no-more-comments toast and
		// leave the count unchanged.
		waitFor(() -> a.getString(R.string.no_more_comments).equals(toast()));
		assertEquals(all, rows(a).getWrappedAdapter().getCount());
		// Refresh replaces rather than appends: the count falls back to the first page's 20, and
		// row 0 matches the backend's first stored comment.
		list.startRefreash();
		waitFor(() -> rows(a).getWrappedAdapter().getCount() == 20);
		assertEquals(backend.getComments("1001").get(0).getString("content"),
				((TextView) row(a, 0).findViewById(R.id.comment_user_content)).getText().toString());
	}

	@Test
	public void noCommentsShowsEmptyView() throws Exception {
		CommentActivity a = open("1003");
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_comment_no_comment).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.activity_comment_listview).getVisibility());
	}

	@Test
	public void addCommentNeedsLoginAndTwoTo600Chars() throws Exception {
		logout();
		// from the detail's comment button
		Intent i = new Intent(app(), DetailActivity.class).putExtra("topic_id", "1002");
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		TextView count = (TextView) d.findViewById(R.id.new_detail_activity_comment_count);
		waitFor(() -> count.getText().length() > 0);
		d.findViewById(R.id.new_detail_activity_comment_btn).performClick();
		// The test builds CommentActivity from the intent the comment button started, so the
		// extras are exactly those the detail screen passed.
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals("1002", started.getStringExtra("topic_id"));
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Tapping the placeholder while logged out opens the login dialog first. The editor
		// becomes visible only after loginThroughDialog completes.
		a.findViewById(R.id.activity_comment_edit_default_layout).performClick();
		loginThroughDialog();
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_comment_edit_layout).getVisibility());
		EditText edit = (EditText) a.findViewById(R.id.activity_comment_edit);
		View commit = a.findViewById(R.id.activity_comment_commit_text);
		TextView counter = (TextView) a.findViewById(R.id.activity_comment_number_count);
		// Whitespace-only text is refused with the no-content toast, so blanks do not count as
		// content.
		edit.setText("   ");
		commit.performClick();
		assertEquals(a.getString(R.string.no_cotent), toast());
		// This is three characters but only one non-space, and the screen must refuse it as too
		// short.
		edit.setText(" 好 ");
		commit.performClick();
		assertEquals(a.getString(R.string.keep_talk), toast());
		// Builds 500 copies of one character by replacing each NUL of a 500-char array. At 500 the
		// counter stays hidden, and the 501st character makes it show "501/600".
		edit.setText(new String(new char[500]).replace('\0', '字'));
		assertEquals(View.GONE, counter.getVisibility());
		edit.append("字");
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("501/600", counter.getText().toString());
		// Back closes the editor and keeps the draft; the screen stays
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.activity_comment_edit_layout).getVisibility());
		a.findViewById(R.id.activity_comment_edit_default_layout).performClick();
		// Reopening the editor still shows the 501-character draft, so Back hid the editor without
		// clearing its text.
		assertEquals(501, edit.length());
		int before = backend.getComments("1002").size();
		edit.setText("说得很有道理");
		commit.performClick();
		// The post is checked three ways: the backend gains one comment, it is stored first, and
		// row 0 shows it. After that the editor is closed.
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals(before + 1, backend.getComments("1002").size());
		assertEquals("说得很有道理", backend.getComments("1002").get(0).getString("content"));
		assertEquals("说得很有道理", ((TextView) row(a, 0).findViewById(R.id.comment_user_content)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.activity_comment_edit_layout).getVisibility());
	}

	@Test
	public void likesOnceAndReports() throws Exception {
		login();
		CommentActivity a = open("1006");
		// Taken before the tap so the expected count is the stored value plus one.
		JSONObject first = backend.getComments("1006").get(0);
		int likes = first.getInt("like_count");
		row(a, 0).findViewById(R.id.comment_user_zan).performClick();
		waitFor(() -> a.getString(R.string.zan_success).equals(toast()));
		View liked = row(a, 0);
		assertEquals("" + (likes + 1), ((TextView) liked.findViewById(R.id.comment_user_zan_count)).getText().toString());
		assertFalse(liked.findViewById(R.id.comment_user_zan).isEnabled());
		liked.findViewById(R.id.comment_user_zan).performClick();
		// Running the main looper and then sleeping gives any request from the second click time
		// to land. An unchanged stored count then means no second like was recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(likes + 1, backend.getComments("1006").get(0).getInt("like_count"));

		// long press, the popup's report button, then a reason
		XListView list = (XListView) a.findViewById(R.id.activity_comment_listview);
		// Calls the listener directly. Position getHeadersCount is the first comment, and child
		// index 1 is its row view after the header.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), rows(a).getHeadersCount(), 0);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report.isShowing());
		report.findViewById(R.id.resaon_b).performClick();
		waitFor(() -> "感谢您的举报~".equals(toast()));
		// The report is checked by what the backend stored last: kind "comment", the first
		// comment's id, and type 2 for the resaon_b reason.
		JSONObject last = backend.getReports().get(backend.getReports().size() - 1);
		assertEquals("comment", last.getString("kind"));
		assertEquals(first.getString("id"), last.getString("id"));
		assertEquals(2, last.getInt("type"));
	}

	@Test
	public void storedLoginPostsAndFailuresKeepWhatWasShown() throws Exception {
		login();
		// Saving the login and then clearing AppUtil.loginUser leaves only the stored copy, so the
		// post below succeeds only if the screen reads the saved login.
		AppUtil.saveLoginInfo(app(), AppUtil.loginUser);
		AppUtil.loginUser = null; // a new process: only the stored login, and the editor restored
		Intent i = new Intent(app(), CommentActivity.class).putExtra("topic_id", "1014");
		// The lifecycle is run step by step, with an empty Bundle for create and
		// restoreInstanceState, so the activity takes its state-restoring path instead of a plain
		// setup.
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).create(new Bundle()).start()
				.restoreInstanceState(new Bundle()).postCreate(null).resume().visible().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		EditText edit = (EditText) a.findViewById(R.id.activity_comment_edit);
		View commit = a.findViewById(R.id.activity_comment_commit_text);
		edit.setText("存着的登录也能发");
		commit.performClick();
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals("存着的登录也能发", backend.getComments("1014").get(0).getString("content"));
		// Remembered so the failed refresh is compared against what was already shown.
		int shown = rows(a).getWrappedAdapter().getCount();
		// a failed refresh keeps the list
		int toasts = ShadowToast.shownToastCount();
		// failNext makes the next request to this path fail. The refresh must then toast and keep
		// the list, not switch to the empty view.
		backend.failNext("/2.0/comment");
		((XListView) a.findViewById(R.id.activity_comment_listview)).startRefreash();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_comment_listview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.activity_comment_no_comment).getVisibility());
		assertEquals(shown, rows(a).getWrappedAdapter().getCount());
		// a failed post is not handed back as posted
		a.findViewById(R.id.activity_comment_edit_default_layout).performClick();
		loginThroughDialog();
		edit.setText("没发出去的评论");
		backend.failNext("/2.0/comment/add");
		int before = ShadowToast.shownToastCount();
		commit.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		a.findViewById(R.id.activity_comment_back_btn).performClick();
		// On back the screen returns RESULT_OK with the last comment it posted. Because the add
		// failed, the returned content must still be the earlier text.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		YKComment back = (YKComment) shadowOf(a).getResultIntent().getSerializableExtra("comment");
		assertEquals("存着的登录也能发", back.getMcontent());
	}
}
