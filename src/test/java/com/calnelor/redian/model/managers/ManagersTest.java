/*
 * Runs each API manager singleton as its callers do, against the shared test backend, and collects
 * callback arguments in Object arrays. await() polls until slot 0 holds the result, so callbacks
 * fill the other slots first, and tests clear slot 0 before reusing an array. withBase reroutes
 * api_base and weixin_api_base for requests built inside its Runnable by giving AppContext a
 * wrapper with its own Resources, then restores the real context. Besides the normal paths, the
 * tests cover paging, sign-in, calls tied to the session, null parameters, answers missing their
 * fields, a server error and a refused connection.
 */
package com.calnelor.redian.model.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.AppContext;
import com.calnelor.redian.AppTestCase;
import com.calnelor.redian.login.AuthorUser;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.login.WeiXinInfoCallBack;
import com.calnelor.redian.login.WeiXinToken;
import com.calnelor.redian.login.WeiXinTokenCallBack;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;
import com.calnelor.redian.model.data.YKAvailableRecommendation;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.data.YKFavorite;
import com.calnelor.redian.model.data.YKPersonalInfo;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.utils.AppUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The API managers against the backend stand-in, as their callers use them. */
@SuppressWarnings("unchecked")
public class ManagersTest extends AppTestCase {

	/**
	 * The Robolectric application, used as the context for logout, files and logins.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Callback arguments land here; got[0] is the YKResult (or the failure message). */
	static Object[] await(final Object[] got) throws Exception {
		// Returns the same array, not a copy, so the caller reads whatever the callback wrote.
		waitFor(() -> got[0] != null);
		return got;
	}

	/** Keeps a two-argument callback's arguments, the result last (it is what await waits for). */
	static void set(Object[] got, YKResult r, Object value) {
		got[1] = value;
		got[0] = r;
	}

	static YKResult ok(Object[] got) {
		YKResult r = (YKResult) got[0];
		// The server's message becomes the assertion message, so a failure shows why it happened.
		assertTrue(r.getMessage(), r.isSucceeded());
		return r;
	}

	static void fails(Object[] got, String message) {
		YKResult r = (YKResult) got[0];
		assertFalse(r.isSucceeded());
		assertEquals(message, r.getMessage());
	}

	static void logout() {
		// Tests call this before and after signing in, so one test's login state does not carry
		// into the next.
		AppUtil.clearLoginInfo(app());
	}

	static Object[] login(String user, String pass) throws Exception {
		final Object[] got = new Object[2];
		// The user is written before the result, so await never returns with got[1] still unset.
		YKLoginManager2.getInstnace().requestLogin(user, pass, (r, u) -> {
			got[1] = u;
			got[0] = r;
		});
		return await(got);
	}

	/**
	 * callbackFaile puts a String in slot 0, so await also returns on failure, and callers compare
	 * got[0] with the expected message.
	 */
	static YKLoginCallback loginCallback(final Object[] got) {
		return new YKLoginCallback() {
			public void callback(YKResult r, LoginUser u) {
				got[1] = u;
				got[0] = r;
			}

			public void callbackFaile(String message) {
				got[0] = message;
			}
		};
	}

	static AuthorUser qqUser(String type, String uid) {
		AuthorUser a = new AuthorUser();
		a.setType(type);
		a.setUser_id(uid);
		a.setAccess_token("tok" + uid);
		a.setNickname("QQ网友");
		a.setAvatar_url("");
		return a;
	}

	/** Builds the requests of call against base (api_base and weixin_api_base are read when a request is built). */
	static void withBase(final String base, Runnable call) {
		final Context app = app();
		Resources r = app.getResources();
		// A Resources over the app's own assets, metrics and configuration; getString answers base
		// for the two API keys and defers to the real strings otherwise.
		final Resources res = new Resources(app.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.api_base || id == R.string.weixin_api_base ? base : super.getString(id);
			}
		};
		// The wrapper returns itself as the application context, so code that goes through
		// getApplicationContext still reaches the overridden resources.
		AppContext.init(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return res;
			}
		});
		try {
			// Only requests built during run see base; their answers are awaited after the real
			// context is back.
			call.run();
		} finally {
			// This runs in finally, so an exception from call cannot leave every later test
			// pointing at base.
			AppContext.init(app);
		}
	}

	@Test
	public void recommendationPackagesLatestAndByDate() throws Exception {
		final Object[] got = new Object[8];
		// The eight callback arguments are copied in order: result, list, times, id, time,
		// morning, noon, night.
		YKRecommendationsCallback cb = (r, recs, times, id, time, morning, noon, night) -> System
				.arraycopy(new Object[] { r, recs, times, id, time, morning, noon, night }, 0, got, 0, 8);
		YKRecommendationManager.getInstance().requestRecommendations(0, cb);
		ok(await(got));
		ArrayList<YKRecommendation> recs = (ArrayList<YKRecommendation>) got[1];
		ArrayList<Integer> times = (ArrayList<Integer>) got[2];
		assertEquals(1, recs.get(0).getType());
		assertFalse(recs.get(1).getTopic().isEmpty());
		// Asking with time 0 gives the latest package, whose time is the last entry of times.
		assertEquals(times.get(times.size() - 1), got[4]);
		// The morning, noon and night values must be strictly increasing.
		assertTrue((Integer) got[5] < (Integer) got[6] && (Integer) got[6] < (Integer) got[7]);
		JSONObject available = new JSONObject().put("time", got[4]);
		// YKAvailableRecommendation.parse reads the same time back from a {"time":...} object, as
		// a long.
		assertEquals((long) (Integer) got[4], YKAvailableRecommendation.parse(available).getTime());
		String latest = (String) got[3];
		// Clearing slot 0 makes the next await wait for the new answer instead of returning the
		// old one at once.
		got[0] = null;
		// Asking by the earliest listed time returns that package, which has a different id from
		// the latest.
		YKRecommendationManager.getInstance().requestRecommendations(times.get(0), cb);
		ok(await(got));
		assertEquals(times.get(0), got[4]);
		assertFalse(latest.equals(got[3]));
	}

	@Test
	public void discoveriesRefreshLoadMoreAndNewCount() throws Exception {
		final Object[] got = new Object[3];
		YKDiscoveryCallback cb = (r, list, sum) -> System.arraycopy(new Object[] { r, list, sum }, 0, got, 0, 3);
		// With both ids null this is a refresh: the newest 20 items, all 20 counted in sum.
		YKRecommendationManager.getInstance().requestDiscovery(null, null, cb);
		ok(await(got));
		ArrayList<YKDiscovery> first = (ArrayList<YKDiscovery>) got[1];
		assertEquals(20, first.size());
		assertEquals(20, got[2]);
		assertTrue(first.get(0).getTopic().getmTitle().length() > 0);
		String newest = first.get(0).getID(), oldest = first.get(19).getID();
		got[0] = null;
		// Passing the oldest id loads older items: the first id of the next page is numerically
		// smaller than it.
		YKRecommendationManager.getInstance().requestDiscovery(oldest, null, cb);
		ok(await(got));
		ArrayList<YKDiscovery> more = (ArrayList<YKDiscovery>) got[1];
		assertFalse(more.isEmpty());
		assertTrue(Long.parseLong(more.get(0).getID()) < Long.parseLong(oldest));
		got[0] = null;
		// Passing the newest id in the other slot asks for anything newer: an empty list and a
		// count of 0.
		YKRecommendationManager.getInstance().requestDiscovery(null, newest, cb);
		ok(await(got));
		assertEquals(0, ((ArrayList<?>) got[1]).size());
		assertEquals(0, got[2]);
	}

	@Test
	public void discoveryAdsWithTopicAndImage() throws Exception {
		final Object[] got = new Object[2];
		YKDiscoveryADManager.getInstnace().requestDiscoveryAd((r, ads) -> set(got, r, ads));
		ok(await(got));
		ArrayList<YKAd> ads = (ArrayList<YKAd>) got[1];
		assertEquals("9001", ads.get(0).getID());
		assertEquals("1004", ads.get(0).getmTopic().getID());
		assertTrue(ads.get(0).getmYkImage().getmURL().startsWith(backend.getBaseUrl() + "/img/"));
	}

	@Test
	public void categoryPages() throws Exception {
		final Object[] got = new Object[4];
		YKClassifyCallback cb = (r, list, total, current) -> System
				.arraycopy(new Object[] { r, list, total, current }, 0, got, 0, 4);
		// A refresh answers 10 items with total 2 and current 1; loading more from there answers
		// current 2.
		YKClassifyManager.getInstnace().requestClassifyRefresh(8, 1, cb);
		ok(await(got));
		assertEquals(10, ((ArrayList<?>) got[1]).size());
		assertEquals(2, got[2]);
		assertEquals(1, got[3]);
		got[0] = null;
		YKClassifyManager.getInstnace().requestClassifyLoadMore(8, 1, cb);
		ok(await(got));
		assertFalse(((ArrayList<?>) got[1]).isEmpty());
		assertEquals(2, got[3]);
	}

	@Test
	public void topicByIdAndUnknownId() throws Exception {
		final Object[] got = new Object[2];
		YKTopicCallbck cb = (r, t) -> set(got, r, t);
		YKTopicManager.getInstnace().requestRecommendation("1001", cb);
		ok(await(got));
		YKTopic t = (YKTopic) got[1];
		assertEquals("1001", t.getID());
		// A topic's URL is the backend's topic page for its id.
		assertEquals(backend.getBaseUrl() + "/page/topic?topic_id=1001", t.getmURL());
		got[0] = null;
		// An unknown id gives a failed result with the backend's message and no topic.
		YKTopicManager.getInstnace().requestRecommendation("999999", cb);
		fails(await(got), "文章不存在");
		assertNull(got[1]);
		got[0] = null;
		// The YKTopicManager in the topic subpackage has its own requestTopic, and it is checked
		// as well.
		com.calnelor.redian.model.managers.topic.YKTopicManager.getInstance().requestTopic("1002",
				(r, topic) -> set(got, r, topic));
		ok(await(got));
		assertEquals("1002", ((YKTopic) got[1]).getID());
	}

	@Test
	public void commentListPages() throws Exception {
		final Object[] got = new Object[2];
		YKCommentListCallBack cb = (r, list) -> set(got, r, list);
		// Null cursors ask for the first page: 20 comments, in the order the backend stores them.
		YKCommentListManager.getInstnace().requestCommentList("1001", null, null, cb);
		ok(await(got));
		ArrayList<YKComment> page = (ArrayList<YKComment>) got[1];
		List<JSONObject> all = backend.getComments("1001");
		assertEquals(20, page.size());
		assertEquals(all.get(0).getString("id"), page.get(0).getID());
		assertEquals(all.get(0).getString("content"), page.get(0).getMcontent());
		got[0] = null;
		// With the 20th id as cursor the rest comes back: all.size() - 20 items, so 23 stored
		// comments give 3.
		YKCommentListManager.getInstnace().requestCommentList("1001", page.get(19).getID(), null, cb);
		ok(await(got));
		assertEquals(all.size() - 20, ((ArrayList<?>) got[1]).size());
	}

	/** Comment add, like once, report (topic report with null text), collect and uncollect: user 302. */
	@Test
	public void userActionsOnATopic() throws Exception {
		logout();
		// The second account signs in here; the report and favourites checks below expect its user
		// id, 302.
		LoginUser user = (LoginUser) login("redian_two", "654321")[1];
		final Object[] got = new Object[2];
		YKCommentAddManager.getInstnace().requestAddComment("1039", "网络层测试评论", user, (r, cm) -> set(got, r, cm));
		ok(await(got));
		YKComment c = (YKComment) got[1];
		assertEquals("网络层测试评论", c.getMcontent());
		// The new comment is the first one the backend lists for topic 1039.
		assertEquals(c.getID(), backend.getComments("1039").get(0).getString("id"));
		final Object[] res = new Object[1];
		// A one-slot array serves single-argument callbacks; await works the same way, since it
		// only reads slot 0.
		YKGeneralCallBack gcb = r -> res[0] = r;
		YKAddPraiseManager.getInstnace().requestAddPraise(c.getID(), gcb);
		ok(await(res));
		res[0] = null;
		// A second praise of the same comment must fail with the backend's message.
		YKAddPraiseManager.getInstnace().requestAddPraise(c.getID(), gcb);
		fails(await(res), "已经赞过了");
		res[0] = null;
		// Report type "2" with null text; the backend's newest report must read topic 1039 2 302
		// when joined.
		YKAddReportManager.getInstnace().requestReprotTopic("1039", "2", null, gcb);
		ok(await(res));
		JSONObject report = backend.getReports().get(backend.getReports().size() - 1);
		assertEquals("topic 1039 2 302", report.getString("kind") + " " + report.getString("id") + " "
				+ report.getInt("type") + " " + report.getString("user_id"));
		res[0] = null;
		YKAddCollectManager.getInstnace().requestAddCollect("1039", gcb);
		ok(await(res));
		// Collect and cancel are both checked against the backend's favourites list for user 302.
		assertTrue(backend.getFavoriteTopicIds("302").contains("1039"));
		res[0] = null;
		YKAddCollectManager.getInstnace().requestCancelCollect("1039", gcb);
		ok(await(res));
		assertFalse(backend.getFavoriteTopicIds("302").contains("1039"));
		logout();
	}

	/** The session of a YKLoginManager2 login rides to the favourites call; logged out it gets 401. */
	@Test
	public void favoritesNeedTheLoginSession() throws Exception {
		logout();
		// ok accepts the login array directly, because its slot 0 is the result.
		ok(login("redian_test", "123456"));
		final Object[] got = new Object[2];
		YKFavoriteManagerCallback cb = (r, list) -> set(got, r, list);
		YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, cb);
		ok(await(got));
		List<String> ids = new ArrayList<String>();
		for (YKFavorite f : (ArrayList<YKFavorite>) got[1]) {
			ids.add(f.getTopic().getID());
		}
		// The ids must equal, in the same order, the backend's favourites list for user 301.
		assertEquals(backend.getFavoriteTopicIds("301"), ids);
		logout();
		got[0] = null;
		// After logout the same call fails because the session is gone, yet still hands over an
		// empty list rather than null.
		YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, cb);
		fails(await(got), "请先登录");
		assertTrue(((ArrayList<?>) got[1]).isEmpty());
	}

	/** Register with an avatar (multipart), log in, edit nickname, change password. */
	@Test
	public void accountRegisterEditAndPassword() throws Exception {
		logout();
		File avatar = new File(app().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final Object[] res = new Object[1];
		YKGeneralCallBack gcb = r -> res[0] = r;
		// Matching password and confirmation, plus the PNG path as the avatar to upload.
		YKRegisterManager.getInstnace().requestRegister("net2_acct", "网络二", "abc123", "abc123", avatar.getPath(), gcb);
		ok(await(res));
		// The account logs out before signing in with the new credentials, so the check sees only
		// that login.
		logout();
		Object[] in = login("net2_acct", "abc123");
		ok(in);
		LoginUser u = (LoginUser) in[1];
		assertEquals("网络二", u.getName());
		assertTrue(u.getAvatar().getmHeadUrl().contains("/img/up_"));
		final Object[] got = new Object[2];
		// With a null avatar path only the nickname changes, and AppUtil.loginUser reflects it.
		YKModifyUserInfoManager.getInstnace().requestModifyUserInfo(u.getYKUser().getmId(), "新昵称", null,
				(r, user) -> set(got, r, user));
		ok(await(got));
		assertEquals("新昵称", AppUtil.loginUser.getName());
		res[0] = null;
		YKModifyPwdManager.getInstnace().requestModifyPwd(u.getYKUser().getmId(), "abc123", "xyz789", "xyz789", gcb);
		ok(await(res));
		// After the change the old password is refused with the backend's message and the new one
		// is accepted.
		fails(login("net2_acct", "abc123"), "用户名或密码错误");
		ok(login("net2_acct", "xyz789"));
		logout();
	}

	/** Third-party login (/login): user, stored login JSON, re-login from it; a bad platform fails. */
	@Test
	public void snsLoginAndReloginFromStoredJson() throws Exception {
		logout();
		Object[] got = new Object[2];
		// YKLoginManager signs in with the AuthorUser and stores the login parameters that
		// getLoginPara returns.
		YKLoginManager.getInstance().requestLogin(app(), qqUser("qq", "net2qq"), loginCallback(got));
		ok(await(got));
		assertEquals("QQ网友", ((LoginUser) got[1]).getName());
		assertTrue(AppUtil.loginUser == got[1]);
		JSONObject para = AppUtil.getLoginPara(app());
		assertEquals("qq", para.getString("type"));
		String id = ((LoginUser) got[1]).getYKUser().getmId();
		got = new Object[2];
		// Signing in again from the stored parameters gives the same user id.
		YKLoginManager.getInstance().requestLoginInfo4Obj(app(), para, loginCallback(got));
		ok(await(got));
		assertEquals(id, ((LoginUser) got[1]).getYKUser().getmId());
		got = new Object[2];
		// A type the backend does not support fails through callbackFaile, so slot 0 holds the
		// message string.
		YKLoginManager.getInstance().requestLogin(app(), qqUser("icq", "x"), loginCallback(got));
		assertEquals("不支持的登录方式", await(got)[0]);
		logout();
	}

	@Test
	public void mediaInfoAndTopics() throws Exception {
		final Object[] got = new Object[2];
		YKPersonalMediaManager.getInstnace().requestMediaInfo("201", (r, info) -> set(got, r, info));
		ok(await(got));
		YKPersonalInfo info = (YKPersonalInfo) got[1];
		assertTrue(info.getmName().length() > 0 && info.getmAvatar().getmHeadUrl().length() > 0);
		YKPeosonalMediaCallback cb = (r, topics) -> set(got, r, topics);
		got[0] = null;
		// With page size 2, loading more from the second topic's id returns a first topic with a
		// larger id.
		YKPersonalMediaManager.getInstnace().requestMediaTopicsRefreash("201", 2, cb);
		ok(await(got));
		ArrayList<YKTopic> page = (ArrayList<YKTopic>) got[1];
		assertEquals(2, page.size());
		assertEquals("201", page.get(0).getMuser().getmId());
		got[0] = null;
		YKPersonalMediaManager.getInstnace().requestMediaTopicsLoadMore("201", page.get(1).getID(), 2, cb);
		ok(await(got));
		assertTrue(Long.parseLong(((ArrayList<YKTopic>) got[1]).get(0).getID()) > Long.parseLong(page.get(1).getID()));
	}

	@Test
	public void versionFeedbackAndPushSwitch() throws Exception {
		final Object[] got = new Object[4];
		YKVersionManager.getInstance().requestVersion(
				(r, version, lines, url) -> System.arraycopy(new Object[] { r, version, lines, url }, 0, got, 0, 4));
		ok(await(got));
		assertFalse(((ArrayList<?>) got[2]).isEmpty());
		// The download URL contains the version string.
		assertTrue(((String) got[3]).contains((String) got[1]));
		final Object[] res = new Object[1];
		// Feedback is posted with a null second argument; the backend's newest feedback entry must
		// hold the content.
		YKFeedBackManager.getInstance().postFeedBackContent("希望增加夜间模式", null, r -> res[0] = r);
		ok(await(res));
		assertEquals("希望增加夜间模式", backend.getFeedback().get(backend.getFeedback().size() - 1).getString("content"));
		YKUpdataCallback ucb = r -> res[0] = r;
		logout();
		res[0] = null;
		// While logged out the push switch fails; after a login the same call succeeds.
		YKUpdataSwitchManager.getInstance().YKUpdataSwitch(false, ucb);
		fails(await(res), "请先登录");
		ok(login("redian_two", "654321"));
		res[0] = null;
		YKUpdataSwitchManager.getInstance().YKUpdataSwitch(true, ucb);
		ok(await(res));
		logout();
	}

	/** Null params map, null values (left out, not sent as "null") and a null user. */
	@Test
	public void nullParamsAndValues() throws Exception {
		final Object[] got = new Object[2];
		YKCommentListManager.getInstnace().requestCommentList(null, null, null, (r, list) -> set(got, r, list));
		// The null topic id is left out of the request, so the backend reports it missing and the
		// list is null.
		fails(await(got), "缺少参数：topic_id");
		assertNull(got[1]);
		ok(login("redian_two", "654321"));
		final Object[] res = new Object[1];
		YKAddCollectManager.getInstnace().requestAddCollect(null, r -> res[0] = r);
		fails(await(res), "缺少参数：topic_id");
		// With a null user, requestAddComment returns null at once, and no callback is given.
		assertNull(YKCommentAddManager.getInstnace().requestAddComment("1039", "内容", null, null));
		logout();
	}

	/** Answers of code 0 alone give empty lists; WeChat's error answers to token and profile fail the sign-in. */
	@Test
	public void answersWithoutTheirFields() throws Exception {
		// Port 0 picks a free port; the server answers /sns/ paths with a token and openid, and
		// every other path with code 0 and no data fields.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getPath().startsWith("/sns/")
					? "{\"access_token\":\"t0\",\"openid\":\"o0\"}" : "{\"code\":0,\"message\":\"\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			final Object[] favorites = new Object[2], topics = new Object[2], weixin = new Object[1];
			withBase(base, () -> {
				YKFavoriteManager.getInstnace().requestFavoriteRefresh(null, (r, list) -> set(favorites, r, list));
				YKPersonalMediaManager.getInstnace().requestMediaTopicsRefreash("201", 2,
						(r, list) -> set(topics, r, list));
			});
			// Both managers give an empty list, not null, when the answer has no list field.
			ok(await(favorites));
			assertTrue(((ArrayList<?>) favorites[1]).isEmpty());
			ok(await(topics));
			assertTrue(((ArrayList<?>) topics[1]).isEmpty());
			// a code unknown to the stand-in's WeChat server: its errcode answer fails the token step
			YkWeiXinLoginManager.getInstance().requestGetWeixinToken("c0", new WeiXinTokenCallBack() {
				public void TokenCallBackSuccess(WeiXinToken token) {
					weixin[0] = token;
				}

				public void CallBackFaile() {
					weixin[0] = "failed";
				}
			});
			assertEquals("failed", await(weixin)[0]);
			weixin[0] = null;
			// the token comes from this server; the profile request, built once the base is back,
			// goes to the stand-in, whose WeChat server answers errcode for a token it never gave
			WeiXinInfoCallBack info = new WeiXinInfoCallBack() {
				public void InfoCallBackSuccess(AuthorUser user) {
					weixin[0] = user;
				}

				public void CallBackFaile() {
					weixin[0] = "failed";
				}
			};
			withBase(base, () -> YkWeiXinLoginManager.getInstance().requestGetWeixinInfo("c0", info));
			assertEquals("failed", await(weixin)[0]);
		} finally {
			server.stop(0);
		}
	}

	/** A server error envelope and a refused connection: failed results with a message, no crash. */
	@Test
	public void serverErrorAndRefusedConnection() throws Exception {
		final Object[] got = new Object[4];
		YKVersionCallBack vcb = (r, version, lines, url) -> System
				.arraycopy(new Object[] { r, version, lines, url }, 0, got, 0, 4);
		// failNext makes the next /version answer an error envelope, and the version string then
		// comes back empty.
		backend.failNext("/version");
		YKVersionManager.getInstance().requestVersion(vcb);
		fails(await(got), "服务器错误");
		assertEquals("", got[1]);

		// A backend started on a free port and stopped at once gives a base URL where connections
		// are refused.
		BackendServer dead = BackendServer.start(0);
		String base = dead.getBaseUrl();
		dead.stop();
		got[0] = null;
		withBase(base, () -> YKVersionManager.getInstance().requestVersion(vcb));
		fails(await(got), "网络连接失败");
		final Object[] login2 = new Object[2];
		// YKLoginManager2 reports the refused connection as a failed result with a null user, and
		// YKLoginManager reports it through callbackFaile.
		withBase(base, () -> YKLoginManager2.getInstnace().requestLogin("redian_test", "123456",
				(r, u) -> set(login2, r, u)));
		fails(await(login2), "网络连接失败");
		assertNull(login2[1]);
		final Object[] sns = new Object[2];
		withBase(base, () -> YKLoginManager.getInstance().requestLogin(app(), qqUser("qq", "net2dead"), loginCallback(sns)));
		assertEquals("网络连接失败", await(sns)[0]);
	}
}
