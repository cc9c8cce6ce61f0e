/*
 * A process-wide instance, created by init and read through getInstance, owns one daemon worker
 * thread. Every database write and network send runs on that thread in the order it was queued.
 * The constructor queues the resend of earlier rows first, so those go out before any hit added
 * later. addTrack only stamps the time and queues work, while queryTrack alone reads on the
 * caller's thread.
 */
package com.calnelor.redian.track.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.track.YokaTrackProvider.TrackColumns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Statistics hits. addTrack stores the URL (encoded) with the time in YokaTrackProvider and sends
 * it (HTTP GET) on a background thread; a hit that got an answer is removed. Hits whose send
 * failed stay stored and are sent again, oldest first, at the next init (next start).
 */
public class TrackManager {

	private static final String TAG = "TrackManager";
	/**
	 * Connect and read timeouts in ms, so one unreachable host holds the worker for roughly ten
	 * seconds at most per hit.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * Shared by the whole process; only init replaces it.
	 */
	private static TrackManager mInstance;

	private Context mContext;
	/** one thread: stores and sends in order */
	private ExecutorService mExecutor;

	/** A second call is ignored unless it brings another application (as each Robolectric test does). */
	public static synchronized void init(Context context) {
		// Application contexts are compared by identity, so a second init from any Activity of the
		// same app keeps the running instance and its queue.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			// shutdown lets sends already queued on the old worker finish but accepts no new
			// tasks. The new instance starts its own worker and its own resend of stored rows.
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
		mContext = context.getApplicationContext();
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TrackManager");
				// A daemon thread does not keep the process alive for pending hits; unsent rows
				// stay in the table.
				t.setDaemon(true);
				return t;
			}
		});
		// hits left from an earlier run
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					sendStored();
				} catch (RuntimeException e) {
					Log.w(TAG, "sending stored hits failed", e);
				}
			}
		});
	}

	/** Stores a hit and sends it; returns at once. */
	public void addTrack(final String url) {
		if (TextUtils.isEmpty(url))
			return;
		// The time is taken here, not on the worker, so a queued hit keeps the moment it was
		// added.
		final long time = System.currentTimeMillis();
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					ContentValues values = new ContentValues();
					values.put(TrackColumns.URL, encode(url));
					values.put(TrackColumns.TIME, time);
					Uri row = mContext.getContentResolver().insert(TrackColumns.CONTENT_URI, values);
					// If the insert failed, the URL is still sent once but no row is kept to
					// retry. A send that returns false keeps the row for the next init.
					if (row != null && send(url))
						mContext.getContentResolver().delete(row, null, null);
				} catch (RuntimeException e) {
					Log.w(TAG, "track failed: " + url, e);
				}
			}
		});
	}

	/** All stored hits, oldest first, URLs decoded. Reads the database on the calling thread. */
	public ArrayList<TrackModel> queryTrack(Context context) {
		ArrayList<TrackModel> result = new ArrayList<TrackModel>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(TrackColumns.CONTENT_URI,
					new String[] { TrackColumns._ID, TrackColumns.URL, TrackColumns.TIME }, null, null,
					TrackColumns._ID + " ASC");
			while (c != null && c.moveToNext()) {
				// Columns follow the projection: 1 is the encoded URL and 2 the time in ms.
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

	/** Sends every stored hit, oldest first, removing each one that got an answer. */
	private void sendStored() {
		ContentResolver resolver = mContext.getContentResolver();
		// Ids and URLs are copied out and the cursor is closed before any network call, so no
		// cursor stays open across slow sends.
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String> urls = new ArrayList<String>();
		Cursor c = resolver.query(TrackColumns.CONTENT_URI, new String[] { TrackColumns._ID, TrackColumns.URL },
				null, null, TrackColumns._ID + " ASC");
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
				urls.add(decode(c.getString(1)));
			}
		} finally {
			c.close();
		}
		for (int i = 0; i < ids.size(); i++) {
			// Each stored hit is tried once per run; a failed one waits for the next init.
			if (send(urls.get(i)))
				resolver.delete(ContentUris.withAppendedId(TrackColumns.CONTENT_URI, ids.get(i)), null, null);
		}
	}

	/**
	 * GET url. True when the hit is done with: the server answered, or the URL can never be sent.
	 * False when it should be tried again later.
	 */
	private static boolean send(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			// Asking for the response code makes the request and waits for the status line, so any
			// status, even 404 or 500, counts as answered.
			conn.getResponseCode();
			return true;
		} catch (IOException e) {
			Log.d(TAG, "send failed: " + url + " " + e);
			return false;
		} catch (RuntimeException e) {
			// not an http(s) URL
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
		try {
			// A stored value with a malformed % sequence makes URLDecoder throw, and the raw text
			// is returned instead.
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

}
