/*
 * Robolectric tests of XListView's pull-to-refresh header and of XListViewScaleImageView's pull
 * zoom, driven by synthetic touch events. Pull distances are derived from the header content
 * height, which the list moves by the drag divided by 1.8.
 */
package com.alvoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.calnelor.redian.AppTestCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class XListViewTest extends AppTestCase {

	/** Drags the list from y to y + dy in small moves, then lets go unless release is false. */
	private static void drag(XListView list, float y, float dy, boolean release) {
		// All events share one down time; the ten moves are 10 ms apart and cover dy in equal
		// steps, and the up comes 20 ms after the last move.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		if (release) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
		}
	}

	@Test
	public void pullPastHeaderHeightRefreshes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		final int[] refreshes = new int[1];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshes[0]++;
			}

			public void onLoadMore() {
			}
		});
		activity.setContentView(list);
		waitFor(() -> list.getHeight() > 0);
		// The header height comes from a fresh header's content layout params, the same value the
		// list's own header uses.
		int header = new XListViewHeader(activity).getHeaderViewContent().getLayoutParams().height;

		// the header grows by the move / 1.8: short of its content height nothing happens
		drag(list, 100, header * 1.8f - 20, true);
		// A second of looper time lets any scheduled scroll-back or refresh callback run before
		// the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.computeScroll(); // the header's scroll back, as the next frame would draw it
		assertEquals(0, refreshes[0]);

		// Pulling header * 1.8 + 40 grows the header to header + 22, past its content height, so
		// letting go refreshes once.
		drag(list, 100, header * 1.8f + 40, true);
		assertEquals(1, refreshes[0]);
		// Runs the looper once more so that the refreshing header is laid out before the
		// screenshot.
		waitFor(() -> true);
		screenshot(activity, "xlistview_pull");
	}

	@Test
	public void headerImageLetGoAboveItsStartScalesFromTheNextTouch() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListViewScaleImageView image = new XListViewScaleImageView(activity);
		activity.setContentView(image);
		image.setImageBitMap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		waitFor(() -> image.getHeight() > 0); // laid out: the matrix shows
		float[] fitted = new float[9], now = new float[9];
		image.getImageMatrix().getValues(fitted);
		// Down at 300, up to 250 and released at 200, then down and a move both at 400: the second
		// gesture has not moved at all.
		float[] ys = { 300, 250, 200, 400, 400 }; // let go above the start, then touch lower down
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++) {
			// treatActionEvent gets the events directly, without touch dispatch, and event times
			// are 10 ms apart.
			image.treatActionEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
		}
		image.getImageMatrix().getValues(now);
		assertArrayEquals(fitted, now, 0.001f); // not pulled yet: no zoom
	}
}
