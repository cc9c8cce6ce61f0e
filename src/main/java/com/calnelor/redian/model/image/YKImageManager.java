/*
 * Hands out decoded images by URL through three tiers. requestImage checks the memory cache
 * synchronously. On a miss it registers the request in mPending, and the first request for a URL
 * starts one background load. That load tries the file cache, then the network, decodes the bytes
 * and stores the result in memory. When it ends, a main-thread post removes the URL's waiting list
 * and answers every request in it with the same object.
 */
package com.calnelor.redian.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telvonex.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by URL: memory cache (YKImageMemoryManager), then the file cache
 * (YKImageFileManager), then HTTP on a background thread. GIF data becomes a YKGifObject, other
 * data (PNG/JPEG...) a YKMemoryImage. Each request is answered exactly once on the main thread;
 * the object is null on failure or for an empty URL. Requests for a URL already loading wait for
 * that load.
 */
public class YKImageManager {

	private static final String TAG = "YKImageManager";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Created lazily by getInstance while holding the class lock.
	 */
	private static YKImageManager mInstance;

	/**
	 * Every asynchronous answer is posted through this Handler, which is how callbacks reach the
	 * main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	/** url -> requests waiting for its load */
	private HashMap<String, ArrayList<Request>> mPending = new HashMap<String, ArrayList<Request>>();

	/**
	 * Pairs a caller's task with its callback, so each waiter gets back the task it was given.
	 */
	private static class Request {
		YKImageTask task;
		Callback callback;

		Request(YKImageTask task, Callback callback) {
			this.task = task;
			this.callback = callback;
		}
	}

	/** Creates the loader at start (RedianApplication; YKImageFileManager has its own init). */
	public static void init(Context context) {
		// Only forces the instance to be created; context is not used.
		getInstance();
	}

	public static synchronized YKImageManager getInstance() {
		// the file cache is there once YKImageFileManager.init has run
		if (mInstance == null) {
			mInstance = new YKImageManager();
		}
		return mInstance;
	}

	private YKImageManager() {
		// At most three images load at once, and the daemon threads do not hold the process open.
		mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
			private int mCount;

			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "YKImage-" + (++mCount));
				t.setDaemon(true);
				return t;
			}
		});
	}

	public YKImageTask requestImage(String url, Callback callback) {
		// Without the flag, the image goes into the byte-limited cache for big pictures.
		return requestImage(url, false, callback);
	}

	/**
	 * isSmall marks a small image (user head): it is kept in memory apart from big pictures.
	 */
	public YKImageTask requestImage(final String url, final boolean isSmall, Callback callback) {
		final YKImageTask task = new YKImageTask(url);
		// An empty or null URL is answered with null, still through a post, without touching any
		// cache.
		if (TextUtils.isEmpty(url)) {
			deliver(task, callback, null);
			return task;
		}
		YKMultiMediaObject cached = YKImageMemoryManager.getInstance().requestImage(url);
		if (cached != null) {
			// On the main thread a memory hit is answered at once, inside this call and before the
			// task is returned; from any other thread it is posted.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (callback != null)
					callback.callback(task, cached);
			} else {
				deliver(task, callback, cached);
			}
			return task;
		}
		// The lock makes check-and-register one step, so two calls for the same URL cannot both
		// start a load.
		synchronized (mPending) {
			ArrayList<Request> waiting = mPending.get(url);
			if (waiting != null) {
				// Joins the load that is already running, and no new work is queued.
				waiting.add(new Request(task, callback));
				return task;
			}
			waiting = new ArrayList<Request>();
			waiting.add(new Request(task, callback));
			// The first request creates the list and is the one that schedules the load below.
			mPending.put(url, waiting);
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				YKMultiMediaObject object = null;
				try {
					object = load(url);
				} catch (Throwable e) {
					// includes OutOfMemoryError on huge pictures
					Log.w(TAG, "load failed for " + url, e);
				}
				// Only successes go into the memory cache; a failure is answered with null, and a
				// later request tries again.
				if (object != null) {
					YKImageMemoryManager.getInstance().putImage(url, object, isSmall);
				}
				final YKMultiMediaObject result = object;
				// The waiting list stays registered until this post runs, so requests arriving
				// during the load get this same result.
				mHandler.post(new Runnable() {
					public void run() {
						ArrayList<Request> waiting;
						synchronized (mPending) {
							// Removed on the main thread; after this, a new request for the URL
							// starts a fresh load unless the memory cache holds the image.
							waiting = mPending.remove(url);
						}
						if (waiting == null)
							return;
						// Every waiter, the first included, gets the same object; null callbacks
						// are skipped.
						for (Request r : waiting) {
							if (r.callback != null)
								r.callback.callback(r.task, result);
						}
					}
				});
			}
		});
		return task;
	}

	private void deliver(final YKImageTask task, final Callback callback, final YKMultiMediaObject object) {
		// There is nothing to post when no callback was given.
		if (callback == null)
			return;
		mHandler.post(new Runnable() {
			public void run() {
				callback.callback(task, object);
			}
		});
	}

	/** Runs on a worker thread: file cache, then network. */
	private YKMultiMediaObject load(String url) {
		YKImageFileManager files = YKImageFileManager.getInstance();
		// files is null when YKImageFileManager.init has not run; images then come only from the
		// network and are not saved.
		if (files != null) {
			byte[] data = files.readImage(url);
			YKMultiMediaObject object = data == null ? null : decode(data);
			if (object != null)
				return object;
			// not cached or unreadable: fetch again (saving replaces the file)
		}
		byte[] data = download(url);
		if (data == null)
			return null;
		YKMultiMediaObject object = decode(data);
		// Bytes are written to disk only after they have decoded, so data that does not decode is
		// never cached.
		if (object != null && files != null) {
			files.saveImage(url, data);
		}
		return object;
	}

	private static YKMultiMediaObject decode(byte[] data) {
		// Whether data is a GIF is decided from the bytes, not from the URL.
		if (GifDecoder.isGif(data)) {
			GifDecoder decoder = new GifDecoder();
			// Needs a successful read and at least one frame; otherwise the data goes to
			// BitmapFactory below.
			if (decoder.read(data) == GifDecoder.STATUS_OK && decoder.getFrameCount() > 0) {
				int n = decoder.getFrameCount();
				ArrayList<Bitmap> frames = new ArrayList<Bitmap>(n);
				int[] delays = new int[n];
				for (int i = 0; i < n; i++) {
					// All frames are kept as bitmaps at once, so memory use grows with the frame
					// count.
					frames.add(decoder.getFrame(i));
					delays[i] = decoder.getDelay(i);
				}
				return new YKGifObject(frames, delays, decoder.getLoopCount());
			}
			// a GIF this decoder cannot read falls back to the platform decoder (first frame)
		}
		// BitmapFactory gives null for data it cannot decode, and load passes that on as a failed
		// image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new YKMemoryImage(bitmap);
	}

	/** GET url; the body when the answer is 200, else null. */
	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any answer other than 200, such as 404, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
			byte[] b = new byte[16384];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			// An empty body is reported as null, the same as a failure.
			return out.size() > 0 ? out.toByteArray() : null;
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + url + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

}
