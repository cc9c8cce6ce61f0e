/*
 * Robolectric tests of the tracking pipeline: TrackManager.addTrack stores a URL as a provider
 * row, and the manager later sends it and deletes the row. The first test watches the table with a
 * ContentObserver to catch the row between the insert and the delete, checking both the decoded
 * model URL and the encoded raw column. The second test runs the app's own provider and manager
 * test classes, parses what they print, and then checks the rows they leave behind.
 */
package com.calnelor.redian.track.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.track.YokaTrackProvider.TrackColumns;
import com.calnelor.track.db.test.YokaTrackProviderTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TrackManagerTest extends AppTestCase {

	/**
	 * Goes through queryTrack, so these are the decoded model URLs, unlike the raw column that the
	 * observer reads through the cursor.
	 */
	private static List<String> urls(Context context) {
		List<String> out = new ArrayList<String>();
		for (TrackModel m : TrackManager.getInstance().queryTrack(context)) {
			out.add(m.url);
		}
		return out;
	}

	/** A hit is stored encoded, read back decoded, sent to its host and then removed. */
	@Test
	public void hitIsStoredThenSentAndRemoved() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final String url = backend.getBaseUrl() + "/stat/page_start?&page_name=DetailActivity";
		// The observer writes these lists while the test's wait loop reads them, so a list that
		// allows concurrent access is used.
		final List<String> stored = new CopyOnWriteArrayList<String>();
		final List<String> raw = new CopyOnWriteArrayList<String>();
		// sees the table right after the insert, before the send removes the row
		context.getContentResolver().registerContentObserver(TrackColumns.CONTENT_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						stored.addAll(urls(context));
						Cursor c = context.getContentResolver().query(TrackColumns.CONTENT_URI, null, null, null, null);
						while (c.moveToNext()) {
							raw.add(c.getString(c.getColumnIndex(TrackColumns.URL)));
						}
						c.close();
					}
				});
		TrackManager.getInstance().addTrack(url);
		// Both conditions are needed: the backend logged the path, so the hit was sent, and the
		// row is gone. Waiting for the hit alone could assert before the delete.
		waitFor(() -> backend.getHits().contains("/stat/page_start?&page_name=DetailActivity")
				&& !urls(context).contains(url));
		assertTrue(stored.toString(), stored.contains(url));
		// The raw column holds the URLEncoder form, where ':' becomes '%3A' and '/' becomes '%2F',
		// so it never equals the decoded URL checked just above.
		assertTrue(raw.toString(), raw.contains(URLEncoder.encode(url, "UTF-8")));
		// the app-open hit of this test's start cannot be sent (*.example) and stays stored
		assertTrue(urls(context).toString(), urls(context).get(0).startsWith("http://m.stats.example/"));
	}

	/** The app's own test classes (com.calnelor.track.db.test) run against the provider and manager (second init). */
	@Test
	public void appTestClassesRun() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush with UTF-8, so the bytes decode with the same charset below; System.out is
		// restored in finally even when the test throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new YokaTrackProviderTest(context).test();
		} finally {
			System.setOut(out);
		}
		// the first query lists the three inserted rows (url, id, time each), every id once
		List<String> ids = new ArrayList<String>();
		for (String line : printed.toString("UTF-8").split("query end")[0].split("\n")) {
			// After trim and a split on runs of spaces, token 2 is the printed value; for row k (0
			// to 2) the id line is at index 3k+1, hence 1, 4 and 7.
			if (line.startsWith("cusCursor  ") && ids.size() < 9)
				ids.add(line.trim().split(" +")[2]);
		}
		assertEquals(ids.toString(), 3, new HashSet<String>(Arrays.asList(ids.get(1), ids.get(4), ids.get(7))).size());

		// Fully qualified, because the app's class has the same simple name as this test class.
		new com.calnelor.track.db.test.TrackManagerTest(context).test();
		final List<String> added = new ArrayList<String>();
		for (int i = 0; i < 110; i++) {
			added.add("http://www.baidu.com/" + i);
		}
		// not sendable here, so all 110 stay stored
		waitFor(() -> urls(context).containsAll(added));
	}
}
