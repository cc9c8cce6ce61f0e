/*
 * Gives API managers one request path. Each helper builds a form, JSON-field or multipart request
 * through AsyncHttpMethod and wraps the manager's Callback with wrap. wrap decodes the body as
 * UTF-8 JSON and builds a new YKResult from both the HTTP result and the envelope, so callers see
 * one outcome. The callback runs even when the body is missing or unreadable, and then gets null
 * data.
 */
package com.calnelor.redian.model.managers.base;

import android.util.Log;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.http.AsyncHttpMethod;
import com.calnelor.redian.model.http.CallBack;
import com.calnelor.redian.model.http.YKHttpTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the API managers. Requests run in the background (AsyncHttpMethod); the answer is
 * parsed to its root JSON object and handed to Callback.doCallback once, on the main looper.
 * The result succeeds iff HTTP 200 and "code" == 0; its message is the envelope's "message".
 */
public class YKManager {
	private static final String TAG = YKManager.class.getSimpleName();
	private static final String DATA_ERROR = "数据解析失败";
	/** Name of the file part of postFile. */
	private static final String FILE_FIELD = "avatar";

	/** API root: the api_base string resource (no trailing slash). */
	protected String getBase() {
		// Looked up through the application context on every call.
		return AppContext.getInstance().getString(R.string.api_base);
	}

	/** Form POST; params and their values may be null. */
	protected YKHttpTask postURL(String url, HashMap<String, String> params, Callback callback) {
		return AsyncHttpMethod.requestByPost(url, params, wrap(callback));
	}

	/** Form POST where each field holds the JSON text of its object. */
	protected YKHttpTask postURL4JsonObj(String url, HashMap<String, JSONObject> params, Callback callback) {
		HashMap<String, String> fields = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, JSONObject> e : params.entrySet()) {
				// Null objects are dropped, and the others are sent as their JSON text; a field
				// holding {"a":1} sends that text as its value.
				if (e.getValue() != null) {
					fields.put(e.getKey(), e.getValue().toString());
				}
			}
		}
		return AsyncHttpMethod.requestByPost(url, fields, wrap(callback));
	}

	/** Multipart POST of the fields plus filePath as part "avatar" (left out when null). */
	protected YKHttpTask postFile(String url, HashMap<String, String> params, String filePath, Callback callback) {
		return AsyncHttpMethod.requestByMultipart(url, params, FILE_FIELD, filePath, wrap(callback));
	}

	/** GET with params as query string. */
	protected YKHttpTask getURL(String url, HashMap<String, String> params, Callback callback) {
		return AsyncHttpMethod.requestByGet(url, params, wrap(callback));
	}

	/** Debug log of a response; obj may be null. */
	protected void printJson(String tag, JSONObject obj) {
		Log.d(TAG, tag + ": " + (obj == null ? "null" : obj.toString()));
	}

	/**
	 * Turns the raw answer into (root JSON, YKResult) for the manager's callback. Runs on the
	 * main looper, as the raw CallBack does.
	 */
	private CallBack wrap(final Callback callback) {
		return new CallBack() {
			@Override
			public void success(YKHttpTask task, byte[] bt, HashMap<String, String> headers, YKResult http) {
				JSONObject data = null;
				// A null or empty body skips parsing and counts as having no envelope.
				if (bt != null && bt.length > 0) {
					try {
						// The body must be a single JSON object; an array or plain text fails here
						// and leaves data null.
						data = new JSONObject(new String(bt, "UTF-8"));
					} catch (JSONException e) {
						Log.w(TAG, "bad json: " + e.getMessage());
					} catch (UnsupportedEncodingException e) {
					}
				}
				// A new result; the HTTP result only feeds the decision below.
				YKResult ret = new YKResult();
				// Example: a 200 with an HTML body fails with DATA_ERROR, while a dropped
				// connection or a non-200 without JSON fails with the HTTP layer's NET_ERROR
				// message.
				if (data == null) {
					// No envelope: connection failure or an answer that is not JSON.
					ret.fail(http.isSucceeded() ? DATA_ERROR : http.getMessage());
				} else if (http.isSucceeded() && data.optInt("code", -1) == 0) {
					// Both conditions are needed; a missing "code" reads as -1 and so fails.
					ret.succeed();
				} else {
					// Covers a non-zero code on a 200 and any non-200 answer that still carried
					// JSON: a 500 with {"code":5,"message":"x"} fails with "x", and a missing
					// message gives "".
					ret.fail(data.optString("message", ""));
				}
				// data reaches the callback on failure too, and it is null when no envelope was
				// parsed.
				callback.doCallback(task, data, ret);
			}
		};
	}
}
