/*
 * Performs one HttpURLConnection request on the calling thread and keeps its status and body for
 * AsyncHttpMethod to read afterwards. The method code decides the request's shape. GET appends the
 * url-encoded params to the query string. POST writes them as a form body. MULTIPART writes them
 * as text parts followed by an optional file part. execute never throws: any failure ends as
 * status -1 with a null body.
 */
package com.calnelor.redian.model.http;

import android.text.TextUtils;

import com.calnelor.redian.model.base.YKTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request and, after execute(), its answer. Built and run by AsyncHttpMethod on a worker
 * thread.
 */
public class YKHttpTask extends YKTask {
	/**
	 * Package-private codes, so only AsyncHttpMethod chooses the method when it builds a task.
	 */
	static final int GET = 0;
	static final int POST = 1;
	static final int MULTIPART = 2;

	/**
	 * Timeouts in milliseconds: 15 s to connect and 20 s per read of the answer; either one raises
	 * an exception that execute turns into status -1.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";

	private final int mMethod;
	private final String mUrl;
	private final HashMap<String, String> mParams;
	private final String mFileField;
	private final String mFilePath;

	/** HTTP status, or -1 when no answer came. */
	private int mStatusCode = -1;
	/**
	 * Body of the answer: null before execute and after a failed request, and an empty array when
	 * the server sent no stream.
	 */
	private byte[] mBody;

	YKHttpTask(int method, String url, HashMap<String, String> params, String fileField, String filePath) {
		mMethod = method;
		mUrl = url;
		mParams = params;
		mFileField = fileField;
		mFilePath = filePath;
	}

	int getStatusCode() {
		return mStatusCode;
	}

	byte[] getBody() {
		return mBody;
	}

	/**
	 * Runs the request on the calling thread. Connection errors leave the status at -1 and the
	 * body null.
	 */
	void execute() {
		HttpURLConnection conn = null;
		try {
			String url = mUrl;
			// Params go into the URL only for GET; POST and multipart send them in the body
			// instead.
			if (mMethod == GET) {
				String query = encodeParams();
				if (query.length() > 0) {
					url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Caching is turned off, so every call reaches the server.
			conn.setUseCaches(false);
			if (mMethod == POST) {
				byte[] body = encodeParams().getBytes(CHARSET);
				conn.setRequestMethod("POST");
				// setDoOutput has to come before getOutputStream, which is what opens the
				// connection and sends the headers.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else if (mMethod == MULTIPART) {
				// The boundary must not occur inside the content, and the current milliseconds
				// make each request's boundary differ.
				String boundary = "----YKBoundary" + System.currentTimeMillis();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				writeMultipart(out, boundary);
				out.close();
			}
			// Waits for the status line, and for GET this is what sends the request; a connection
			// failure throws here and lands in the catch.
			mStatusCode = conn.getResponseCode();
			// Error answers carry the JSON envelope too, so their body is read as well.
			InputStream in = mStatusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream may be null when an error answer has no body; that case becomes an
			// empty array, so null stays reserved for failures.
			mBody = in == null ? new byte[0] : readAll(in);
		} catch (Exception e) {
			e.printStackTrace();
			// Set again because a failure after getResponseCode, for example inside readAll, would
			// otherwise leave a real status with no body.
			mStatusCode = -1;
			mBody = null;
		} finally {
			if (conn != null) {
				// Runs on success and after exceptions alike, so the connection is always
				// released.
				conn.disconnect();
			}
		}
	}

	/** name=value pairs, UTF-8 url-encoded; null names and values are skipped. */
	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (mParams != null) {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				// An entry with a null key or value is simply not sent, and URLEncoder is never
				// handed null.
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				// The separator goes only between pairs: {a:1, b:2} gives a=1&b=2, in HashMap
				// order, so the pair order is not fixed.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private void writeMultipart(DataOutputStream out, String boundary) throws IOException {
		if (mParams != null) {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				// Each field is its own part: boundary line, headers, blank line, value, then
				// CRLF.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(CHARSET));
				out.write(e.getValue().getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		// The file part is left out when there is no file to send.
		if (!TextUtils.isEmpty(mFilePath) && new File(mFilePath).isFile()) {
			File file = new File(mFilePath);
			// The part's type comes from contentType, and filename carries only the last element
			// of the path.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + mFileField + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes(CHARSET));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copied in 8 KB chunks, so the whole file is never held in memory at once.
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		// The closing boundary with its trailing "--" ends the body and is written even when there
		// are no parts.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static String contentType(String name) {
		// Case-insensitive match: PHOTO.JPG gives image/jpeg, and any name that isn't png, jpg or
		// jpeg is sent as application/octet-stream.
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			// The stream is closed here, even after a read error, so callers need not close it.
			in.close();
		}
		return bos.toByteArray();
	}
}
