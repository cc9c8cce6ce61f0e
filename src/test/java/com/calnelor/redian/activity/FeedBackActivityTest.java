/*
 * Checks FeedBackActivity's form: content and contact must reach the backend's feedback list
 * before the screen finishes. Text length drives the commit button's enabled state and the
 * counter.
 */
package com.calnelor.redian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** FeedBackActivity: content and contact to /suggest/add, the length rules and the counter. */
public class FeedBackActivityTest extends AppTestCase {

	/**
	 * Builds n copies of s, and n of zero gives an empty string.
	 */
	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	@Test
	public void feedbackIsPosted() throws Exception {
		final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feed_back_big_edit)).setText("希望增加夜间模式");
		((EditText) activity.findViewById(R.id.feed_back_small_edit)).setText("qq 10001");
		activity.findViewById(R.id.feed_back_commit).performClick();
		waitFor(() -> activity.isFinishing());
		// The screen finishes only after the post, so the feedback can then be read as the
		// backend's last entry.
		JSONObject last = backend.getFeedback().get(backend.getFeedback().size() - 1);
		assertEquals("希望增加夜间模式", last.getString("content"));
		assertEquals("qq 10001", last.getString("contact"));
	}

	@Test
	public void emptyRefusedAndCounterPast500() throws Exception {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) activity.findViewById(R.id.feed_back_big_edit);
		TextView commit = (TextView) activity.findViewById(R.id.feed_back_commit);
		TextView counter = (TextView) activity.findViewById(R.id.feed_back_big_number_count);
		int before = backend.getFeedback().size();
		content.setText("   ");
		// Whitespace-only content disables commit. Clicking anyway neither finishes the screen nor
		// posts.
		assertFalse(commit.isEnabled());
		commit.performClick();
		assertFalse(activity.isFinishing());
		assertEquals(before, backend.getFeedback().size());

		content.setText(repeat("好", 500));
		// The counter is hidden at 500 characters and shows "600/600" at 600, where commit still
		// works. At 601 commit is disabled.
		assertEquals(View.GONE, counter.getVisibility());
		content.setText(repeat("好", 600));
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("600/600", counter.getText().toString());
		assertTrue(commit.isEnabled());
		commit.performClick();
		waitFor(() -> activity.isFinishing());
		content.setText(repeat("好", 601));
		assertFalse(commit.isEnabled());
	}
}
