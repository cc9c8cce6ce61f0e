/*
 * Static helpers around one private preference file. Typed getters and setters cover the read
 * state, package ids, login data, the first-run guide and the update dialog's timer, and each
 * write is committed synchronously. Network, package, time, text, dialog and category-background
 * helpers sit beside them. Login state lives in two places, the static loginUser and the
 * preference file. saveLoginInfo and getLoginInfo also carry AsyncHttpMethod's session cookie for
 * R.string.api_base.
 */
package com.calnelor.redian.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.http.AsyncHttpMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers and the small persisted state (one preference file, PREF_NAME).
 */
public class AppUtil {
	private static final String PREF_NAME = "redian_app";
	private static final String KEY_READ_STATE = "read_state";
	private static final String KEY_PACKAGE_ID = "package_id";
	private static final String KEY_REFRESH_PACKAGE_ID = "refresh_package_id";
	private static final String KEY_LOGIN_PARA = "login_para";
	private static final String KEY_LOGIN_INFO = "login_info";
	private static final String KEY_LOGIN_BY_ME = "login_by_me";
	private static final String KEY_LOGIN_COOKIE = "login_cookie";
	private static final String KEY_SPLASH_STATE = "splash_state";
	private static final String KEY_UPDATE_DIALOG_TIME = "update_dialog_time";
	private static final String KEY_LAST_OPEN_TIME = "last_open_time";

	/**
	 * 3,600,000 ms; UPDATE_DIALOG_GAP is 24 times that, 86,400,000 ms.
	 */
	private static final long ONE_HOUR = 60 * 60 * 1000L;
	/** After "cancel" the update dialog stays away this long. */
	private static final long UPDATE_DIALOG_GAP = 24 * ONE_HOUR;

	/** Category name words and the oval drawn beside them (other names get oval_bg). */
	private static final String[][] OVAL_NAMES = { { "美食" }, { "健康", "养生" }, { "美容", "美妆" },
			{ "明星", "娱乐" }, { "电影", "影视" }, { "情感" }, { "设计" }, { "时尚", "时装" },
			{ "旅行", "旅游" }, { "星座" }, { "幽默", "搞笑" }, { "正能量" } };
	/**
	 * Parallel to OVAL_NAMES: row i of the names selects drawable i, so both arrays must keep the
	 * same length and order.
	 */
	private static final int[] OVAL_BGS = { R.drawable.oval_foods_bg, R.drawable.oval_healthy_bg,
			R.drawable.oval_meirong_bg, R.drawable.oval_mingxing_bg, R.drawable.oval_movies_bg,
			R.drawable.oval_qinggan_bg, R.drawable.oval_sheji_bg, R.drawable.oval_shizhuang_bg,
			R.drawable.oval_travel_bg, R.drawable.oval_xingzuo_bg, R.drawable.oval_youmo_bg,
			R.drawable.oval_zhengnengliang_bg };

	/** The signed-in user of this process, null when logged out. */
	public static LoginUser loginUser;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The user object sent with a comment: the "user" of the login answer. */
	public static JSONObject getUser(LoginUser user) {
		// Needs a user whose JSON is set. A login answer without a "user" object gives an empty
		// object rather than null.
		JSONObject obj = user.getJsonData().optJSONObject("user");
		return obj != null ? obj : new JSONObject();
	}

	/** Whether the current recommendation package has been read; false by default. */
	public static boolean getReadState(Context context) {
		return prefs(context).getBoolean(KEY_READ_STATE, false);
	}

	public static void saveReadState(Context context, boolean isRead) {
		// commit writes synchronously; its boolean result is ignored here and in the other
		// setters.
		prefs(context).edit().putBoolean(KEY_READ_STATE, isRead).commit();
	}

	/**
	 * True when the home screen was last started an hour ago or more (or never); stores now as
	 * the new start time.
	 */
	public static boolean afterOneHour() {
		SharedPreferences sp = prefs(AppContext.getInstance());
		long now = System.currentTimeMillis();
		long last = sp.getLong(KEY_LAST_OPEN_TIME, 0);
		// now is saved before the result is returned, so a second call within the hour returns
		// false. Example: on the first run last is 0, the difference is far above 3,600,000, and
		// it returns true.
		sp.edit().putLong(KEY_LAST_OPEN_TIME, now).commit();
		return now - last >= ONE_HOUR;
	}

	/** Id of the last recommendation package loaded; "" when none. */
	public static String getPacakgeId(Context context) {
		// The loaded id and the poller's id are kept under separate keys, so the two can differ.
		return prefs(context).getString(KEY_PACKAGE_ID, "");
	}

	public static void savePacakgeId(Context context, String id) {
		prefs(context).edit().putString(KEY_PACKAGE_ID, id).commit();
	}

	/** Id of the last package seen by the "new package" poller; "" when none. */
	public static String getRefreshPacakgeId(Context context) {
		return prefs(context).getString(KEY_REFRESH_PACKAGE_ID, "");
	}

	public static void saveRefreshPacakgeId(Context context, String id) {
		prefs(context).edit().putString(KEY_REFRESH_PACKAGE_ID, id).commit();
	}

	/** Stores the third-party login JSON (sns_platform) for the automatic login at start. */
	public static void saveLoginPara(Context context, String json) {
		prefs(context).edit().putString(KEY_LOGIN_PARA, json).commit();
	}

	/** The stored third-party login JSON, null when none. */
	public static JSONObject getLoginPara(Context context) {
		return readJson(context, KEY_LOGIN_PARA);
	}

	/** Stores the user as its login answer JSON, with the server session's cookie. */
	public static void saveLoginInfo(Context context, LoginUser user) {
		if (user == null || user.getJsonData() == null) {
			return;
		}
		// The cookie string AsyncHttpMethod holds for the API base URL is stored beside the user
		// JSON in the same commit.
		String cookies = AsyncHttpMethod.getCookies(context.getString(R.string.api_base));
		prefs(context).edit().putString(KEY_LOGIN_INFO, user.getJsonData().toString())
				.putString(KEY_LOGIN_COOKIE, cookies).commit();
	}

	/** The stored user, null when none; its session cookie is taken back. */
	public static LoginUser getLoginInfo(Context context) {
		JSONObject obj = readJson(context, KEY_LOGIN_INFO);
		if (obj == null) {
			return null;
		}
		// The session cookie is restored before the user is returned. With none stored, "" is
		// passed.
		AsyncHttpMethod.setCookies(context.getString(R.string.api_base),
				prefs(context).getString(KEY_LOGIN_COOKIE, ""));
		LoginUser user = new LoginUser();
		user.paseUser(obj);
		return user;
	}

	/** Logout: forgets the stored user, login JSON, session cookie and the in-memory user. */
	public static void clearLoginInfo(Context context) {
		loginUser = null;
		prefs(context).edit().remove(KEY_LOGIN_INFO).remove(KEY_LOGIN_PARA).remove(KEY_LOGIN_BY_ME)
				.remove(KEY_LOGIN_COOKIE).commit();
		AsyncHttpMethod.clearCookies();
	}

	/** Whether the user signed in with the app's own account (not a third party). */
	public static void saveLoginByMeState(Context context, boolean byMe) {
		prefs(context).edit().putBoolean(KEY_LOGIN_BY_ME, byMe).commit();
	}

	/** Whether the first-run guide was shown; false until saved. */
	public static boolean getSplashState(Context context) {
		return prefs(context).getBoolean(KEY_SPLASH_STATE, false);
	}

	public static void saveSplashState(Context context, boolean shown) {
		prefs(context).edit().putBoolean(KEY_SPLASH_STATE, shown).commit();
	}

	/**
	 * Whether the update dialog may show. With checkTime, not within a day after it was
	 * cancelled (saveShowUpdateDialogTime).
	 */
	public static boolean canShowUpdateDialog(Context context, boolean checkTime) {
		if (!checkTime) {
			return true;
		}
		// A missing time reads as 0, so the dialog may show. Example: cancelled at t, at t + 23 h
		// the difference is below 86,400,000 and it returns false; from t + 24 h it returns true.
		return System.currentTimeMillis() - prefs(context).getLong(KEY_UPDATE_DIALOG_TIME, 0) >= UPDATE_DIALOG_GAP;
	}

	public static void saveShowUpdateDialogTime(Context context) {
		prefs(context).edit().putLong(KEY_UPDATE_DIALOG_TIME, System.currentTimeMillis()).commit();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info, treated as offline; a network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}

	/** versionName of this app, "" when unknown. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Only NameNotFoundException means not installed; other exceptions propagate.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm". */
	public static String timestampToString(int seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// seconds * 1000L multiplies as long, since as int the product would overflow for any
		// value above 2,147,483. The date is formatted in the device's default time zone.
		return format.format(new Date(seconds * 1000L));
	}

	/** The text without spaces, tabs, CR and LF; null stays null. */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		// In Java, \s matches space, tab, newline, carriage return, form feed and vertical tab.
		return str.replaceAll("\\s", "");
	}

	/** Dismisses a showing dialog; errors (e.g. its window already gone) are ignored. */
	public static void dismissDialogSafe(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/** Gives view the oval background of the category named name. */
	public static void setOvalBg(String name, TextView view) {
		// Rows are tried in order and the first word found anywhere in name wins, so a name
		// holding words from two rows gets the earlier row's oval. name must not be null.
		for (int i = 0; i < OVAL_NAMES.length; i++) {
			for (String word : OVAL_NAMES[i]) {
				if (name.contains(word)) {
					view.setBackgroundResource(OVAL_BGS[i]);
					return;
				}
			}
		}
		view.setBackgroundResource(R.drawable.oval_bg);
	}

	private static JSONObject readJson(Context context, String key) {
		String json = prefs(context).getString(key, null);
		// A missing or empty value gives null, and so does text that is not a JSON object.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
