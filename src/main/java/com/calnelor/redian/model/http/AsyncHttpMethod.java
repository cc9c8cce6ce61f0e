/*
 * Runs YKHttpTask requests on a shared pool of three daemon threads and reports each one through
 * its CallBack on the main looper. The static block installs one CookieManager as the default
 * CookieHandler, which HttpURLConnection uses to store and send cookies, so session cookies
 * persist across requests. getCookies, setCookies and clearCookies all work on that same store.
 * start maps the task's status code to a YKResult: only HTTP 200 succeeds, and everything else
 * fails with NET_ERROR.
 */
package com.calnelor.redian.model.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calnelor.redian.model.base.YKResult;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous HTTP: each request runs on a small worker pool and its CallBack comes exactly once
 * on the main looper. Cookies (the login session) are kept for the whole process; getCookies and
 * setCookies carry them over to a new one.
 */
public class AsyncHttpMethod {
	private static final String NET_ERROR = "网络连接失败";

	/**
	 * At most three requests run at once and the rest wait in the pool's queue; daemon threads do
	 * not keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// Names count up from YKHttp-1; the AtomicInteger keeps the numbers unique if threads
			// are created concurrently.
			Thread t = new Thread(r, "YKHttp-" + mCount.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	static {
		// Runs on first use of the class, before any request is started, so every request goes
		// through this one cookie store.
		CookieHandler.setDefault(new CookieManager());
	}

	/** The cookies that a request to url sends now, as a Cookie header ("" when none). */
	public static String getCookies(String url) {
		try {
			// The CookieManager answers with the request headers it would add for url; a missing
			// "Cookie" entry means there is nothing to send.
			List<String> cookies = CookieHandler.getDefault().get(URI.create(url),
					new HashMap<String, List<String>>()).get("Cookie");
			// Example: a list ["a=1", "b=2"] is joined to "a=1; b=2".
			return cookies == null ? "" : TextUtils.join("; ", cookies);
		} catch (IOException e) {
			return "";
		}
	}

	/** Takes back cookies that getCookies gave for url. */
	public static void setCookies(String url, String cookies) {
		try {
			// Reverses getCookies' join by splitting on "; " and storing each piece as a
			// Set-Cookie value, so "a=1; b=2" stores a=1 and b=2 for url.
			CookieHandler.getDefault().put(URI.create(url),
					Collections.singletonMap("Set-Cookie", Arrays.asList(cookies.split("; "))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Forgets every cookie (the login session). */
	public static void clearCookies() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** GET of url with params appended as query string (params may be null). */
	public static YKHttpTask requestByGet(String url, HashMap<String, String> params, CallBack callBack) {
		return start(new YKHttpTask(YKHttpTask.GET, url, params, null, null), callBack);
	}

	/** Form POST (application/x-www-form-urlencoded, UTF-8). */
	public static YKHttpTask requestByPost(String url, HashMap<String, String> params, CallBack callBack) {
		return start(new YKHttpTask(YKHttpTask.POST, url, params, null, null), callBack);
	}

	/** multipart/form-data POST of the fields plus the file as part fileField (left out when filePath is null). */
	public static YKHttpTask requestByMultipart(String url, HashMap<String, String> params, String fileField,
			String filePath, CallBack callBack) {
		return start(new YKHttpTask(YKHttpTask.MULTIPART, url, params, fileField, filePath), callBack);
	}

	/**
	 * Returns the task at once, before it has run; status and body only hold the answer by the
	 * time the callback runs.
	 */
	private static YKHttpTask start(final YKHttpTask task, final CallBack callBack) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Blocking network call on the pool thread. execute catches its own errors and
				// leaves status -1, so control always reaches the post below.
				task.execute();
				final YKResult result = new YKResult();
				// Only 200 counts: a 201 and a 404 both yield a failed result, though the body is
				// still passed on.
				if (task.getStatusCode() == HttpURLConnection.HTTP_OK) {
					result.succeed();
				} else {
					result.fail(NET_ERROR);
				}
				// A Handler on the main looper is made for each request, so callbacks run on the
				// UI thread in the order their posts arrive.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failed result also arrives through success, so the callee must check
						// result; headers is always null here.
						callBack.success(task, task.getBody(), null, result);
					}
				});
			}
		});
		return task;
	}
}
