package com.calnelor.redian.track.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.track.YokaTrackProvider.TrackColumns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Statistics hits. addTrack stores the URL (encoded) with the time in YokaTrackProvider on a
 * background thread, then sends stored hits oldest first (HTTP GET of each URL) and removes each
 * one that got an answer. A hit whose send failed is tried again only after RETRY_GAP (new hits
 * are still sent at once); hits keep being stored, at most MAX_ROWS (the oldest are dropped).
 */
public class TrackManager {

	private static final String TAG = "TrackManager";
	private static final int MAX_ROWS = 500;
	private static final int SEND_BATCH = 100;
	private static final long RETRY_GAP = 60 * 1000;
	private static final int TIMEOUT = 5000;

	private static TrackManager mInstance;

	private Context mContext;
	/** one thread: stores and sends in order */
	private ExecutorService mExecutor;
	/** only used on the executor thread */
	private long mLastFailTime;
	/** rows up to this id have been tried since mLastFailTime */
	private long mTriedId;

	/** A second call is ignored unless it brings another application (as each Robolectric test does). */
	public static synchronized void init(Context context) {
		if (context != null && (mInstance == null || mInstance.mContext != context.getApplicationContext())) {
			if (mInstance != null)
				mInstance.mExecutor.shutdown();
			mInstance = new TrackManager(context);
		}
	}

	/** null before init. */
	public static TrackManager getInstance() {
		return mInstance;
	}

	private TrackManager(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TrackManager");
				t.setDaemon(true);
				return t;
			}
		});
		// hits left from an earlier run
		mExecutor.execute(new Runnable() {
			public void run() {
				sendTracks();
			}
		});
	}

	/** Stores a hit; returns at once. */
	public void addTrack(final String url) {
		if (TextUtils.isEmpty(url))
			return;
		final long time = System.currentTimeMillis();
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					insert(url, time);
					trim();
				} catch (RuntimeException e) {
					Log.w(TAG, "store failed: " + url, e);
				}
				sendTracks();
			}
		});
	}

	/** All stored hits, oldest first, URLs decoded. Reads the database on the calling thread. */
	public ArrayList<TrackModel> queryTrack(Context context) {
		ArrayList<TrackModel> result = new ArrayList<TrackModel>();
		Cursor c = null;
		try {
			c = (context != null ? context : mContext).getContentResolver().query(TrackColumns.CONTENT_URI,
					new String[] { TrackColumns._ID, TrackColumns.URL, TrackColumns.TIME }, null, null,
					TrackColumns._ID + " ASC");
			while (c != null && c.moveToNext()) {
				result.add(new TrackModel(decode(c.getString(1)), c.getLong(2)));
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "query failed", e);
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	private void insert(String url, long time) {
		ContentValues values = new ContentValues();
		values.put(TrackColumns.URL, encode(url));
		values.put(TrackColumns.TIME, time);
		mContext.getContentResolver().insert(TrackColumns.CONTENT_URI, values);
	}

	/** Drops the oldest rows beyond MAX_ROWS. */
	private void trim() {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor c = resolver.query(TrackColumns.CONTENT_URI, new String[] { TrackColumns._ID }, null, null,
				TrackColumns._ID + " DESC");
		if (c == null)
			return;
		try {
			if (c.moveToPosition(MAX_ROWS)) {
				resolver.delete(TrackColumns.CONTENT_URI, TrackColumns._ID + "<=?",
						new String[] { String.valueOf(c.getLong(0)) });
			}
		} finally {
			c.close();
		}
	}

	private void sendTracks() {
		boolean retry = mLastFailTime == 0 || System.currentTimeMillis() - mLastFailTime >= RETRY_GAP;
		ContentResolver resolver = mContext.getContentResolver();
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String> urls = new ArrayList<String>();
		Cursor c = null;
		try {
			c = resolver.query(TrackColumns.CONTENT_URI, new String[] { TrackColumns._ID, TrackColumns.URL },
					retry ? null : TrackColumns._ID + ">" + mTriedId, null, TrackColumns._ID + " ASC");
			while (c != null && c.moveToNext() && ids.size() < SEND_BATCH) {
				ids.add(c.getLong(0));
				urls.add(decode(c.getString(1)));
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "query failed", e);
			return;
		} finally {
			if (c != null)
				c.close();
		}
		boolean failed = false;
		for (int i = 0; i < ids.size(); i++) {
			mTriedId = Math.max(mTriedId, ids.get(i));
			if (!send(urls.get(i))) {
				failed = true;
				continue;
			}
			try {
				resolver.delete(ContentUris.withAppendedId(TrackColumns.CONTENT_URI, ids.get(i)), null, null);
			} catch (RuntimeException e) {
				Log.w(TAG, "delete failed", e);
			}
		}
		if (failed)
			mLastFailTime = System.currentTimeMillis();
		else if (retry)
			mLastFailTime = 0;
	}

	/**
	 * GET url. True when the hit is done with: the server answered (below 500), or the URL can never
	 * be sent. False when it should be tried again later.
	 */
	private static boolean send(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			return code > 0 && code < 500;
		} catch (MalformedURLException e) {
			return true;
		} catch (ClassCastException e) {
			// not an http(s) URL
			return true;
		} catch (IOException e) {
			Log.d(TAG, "send failed: " + url + " " + e);
			return false;
		} catch (RuntimeException e) {
			return true;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String encode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	private static String decode(String url) {
		if (url == null)
			return "";
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

}
