/*
 * Exercises YokaTrackProvider through the content resolver in a fixed order. It runs three
 * inserts, then a query after each update of _time and of _url, and a final query after a delete
 * with no selection. Each query prints the row count and every row's decoded URL, id and time, so
 * the output shows what each step changed.
 */
package com.calnelor.track.db.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnelor.redian.track.YokaTrackProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class YokaTrackProviderTest {
	private Context mContext;

	private static final String m_Url = "http://www.baidu.com";

	public YokaTrackProviderTest(Context context) {
		mContext = context;
	}

	public void test() {
		testInsert();
		testInsert();
		testInsert();
		testQuery();
		testUpdateTime();
		testQuery();
		testUpdateUrl();
		testQuery();
		testdelete();
		testQuery();

	}

	/**
	 * Percent-encodes the whole base URL, colon and slashes included. If encoding fails, the raw
	 * URL is used.
	 */
	private String getEncodeUrl() {
		String url = m_Url;
		try {
			url = URLEncoder.encode(url, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	private void testInsert() {
		System.out.println("insert start");
		// Appending the current milliseconds makes each inserted URL differ, as long as the calls
		// fall in different milliseconds.
		String url = getEncodeUrl() + "/" + System.currentTimeMillis();
		ContentValues valus = new ContentValues();
		valus.put("_url", url);
		valus.put("_time", System.currentTimeMillis());
		mContext.getContentResolver().insert(YokaTrackProvider.TrackColumns.CONTENT_URI, valus);
		System.out.println("insert end");
	}

	private void testQuery() {
		System.out.println("query start");

		Cursor cusCursor = mContext.getContentResolver().query(YokaTrackProvider.TrackColumns.CONTENT_URI, null, null,
				null, null);
		System.out.println("cusCursor count " + cusCursor.getCount());
		// The loop runs count times and moves the cursor at the end of each pass, so row i is read
		// while the cursor sits on it.
		if (cusCursor.moveToFirst()) {

			for (int i = 0; i < cusCursor.getCount(); i++) {
				String url = cusCursor.getString(cusCursor.getColumnIndex("_url"));
				String time = cusCursor.getString(cusCursor.getColumnIndex("_time"));
				// Decoding reverses only the encoded base; the appended slash and timestamp were
				// never encoded.
				url = URLDecoder.decode(url);
				int id = cusCursor.getInt(cusCursor.getColumnIndex("_id"));
				System.out.println("cusCursor  " + i + "   " + url);
				System.out.println("cusCursor  " + i + "   " + id);
				System.out.println("cusCursor  " + i + "   " + time);
				cusCursor.moveToNext();
			}

		}
		cusCursor.close();
		System.out.println("query end");
	}

	private void testdelete() {
		System.out.println("delete start");
		mContext.getContentResolver().delete(YokaTrackProvider.TrackColumns.CONTENT_URI, null, null);
		System.out.println("delete end");
	}

	private void testUpdateTime() {
		System.out.println("update start");
		ContentValues valus = new ContentValues();
		valus.put("_time", System.currentTimeMillis());
		// No selection is passed, so the provider decides which rows change. The query that
		// follows shows the result.
		mContext.getContentResolver().update(YokaTrackProvider.TrackColumns.CONTENT_URI, valus, null, null);
		System.out.println("update end");
	}

	private void testUpdateUrl() {
		System.out.println("update start");
		ContentValues valus = new ContentValues();
		valus.put("_url", getEncodeUrl() + "/" + System.currentTimeMillis());
		mContext.getContentResolver().update(YokaTrackProvider.TrackColumns.CONTENT_URI, valus, null, null);
		System.out.println("update end");
	}
}
