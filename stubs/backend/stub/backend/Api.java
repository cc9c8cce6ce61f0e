/*
 * Stand-in for the news API server: the endpoint handlers. Each one checks its inputs, works on
 * the Store and answers the payload keys (BackendServer wraps them in the code/message envelope).
 */
package stub.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.backend.Store.Comment;
import stub.backend.Store.Item;
import stub.backend.Store.Topic;
import stub.backend.Store.User;

final class Api {

	/** One parsed request: path, query + body fields, uploaded files, the session cookie. */
	static final class Req {
		String path;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, Upload> files = new HashMap<String, Upload>();
		String session;
		/** Set by the login handlers; BackendServer sends it as cookie "session". */
		String newSession;

		/** The field trimmed, or null when absent or blank. */
		String str(String name) {
			String v = params.get(name);
			if (v == null || v.trim().length() == 0)
				return null;
			return v.trim();
		}
	}

	static final class Upload {
		String filename, contentType;
		byte[] data;
	}

	/** An error answer: envelope code and short Chinese message. */
	static final class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final int PAGE_SIZE = 10;
	private final Store store;
	private final String base;

	Api(Store store, String base) {
		this.store = store;
		this.base = base;
	}

	/** The payload for an API path, or null when the path is unknown. */
	JSONObject handle(Req r) throws ApiError {
		synchronized (store) {
			switch (r.path) {
			case "/2.0/recommendations": return recommendations(r);
			case "/2.0/discoveries": return discoveries(r);
			case "/2.0/discovery/advertise": return ads(r);
			case "/2.0/category/article": return category(r);
			case "/2.0/info": case "/topic.txt": return info(r);
			case "/2.0/comment": return comments(r);
			case "/2.0/comment/add": return addComment(r);
			case "/2.0/comment/like": return likeComment(r);
			case "/2.0/comment/report": return report(r, "comment");
			case "/2.0/topic/report": return report(r, "topic");
			case "/2.0/favorite/add": return addFavorite(r);
			case "/2.0/favorite/remove": return removeFavorite(r);
			case "/2.0/favorite/my": return myFavorites(r);
			case "/2.0/vest/info": return vestInfo(r);
			case "/2.0/vest/topic": return vestTopics(r);
			case "/passport/register": return register(r);
			case "/passport/login": return passportLogin(r);
			case "/login": return snsLogin(r);
			case "/passport/edit_pass": return editPass(r);
			case "/passport/edit_userinfo": return editUserInfo(r);
			case "/suggest/add": return suggest(r);
			case "/version": return version();
			case "/pushset": return pushSet(r);
			default: return null;
			}
		}
	}

	// ---------------------------------------------------------------- input helpers

	private static String need(Req r, String name) throws ApiError {
		String v = r.str(name);
		if (v == null)
			throw new ApiError(400, "缺少参数：" + name);
		return v;
	}

	private static long num(String name, String value) throws ApiError {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new ApiError(400, "参数错误：" + name);
		}
	}

	private static int intParam(Req r, String name, int def, int min, int max) throws ApiError {
		String v = r.str(name);
		if (v == null)
			return def;
		long n = num(name, v);
		if (n < min || n > max)
			throw new ApiError(400, "参数错误：" + name);
		return (int) n;
	}

	private static JSONObject json(Req r, String name) throws ApiError {
		try {
			return new JSONObject(need(r, name));
		} catch (JSONException e) {
			throw new ApiError(400, "参数错误：" + name);
		}
	}

	private Topic topic(String id) throws ApiError {
		Topic t = store.topics.get(id);
		if (t == null)
			throw new ApiError(404, "文章不存在");
		return t;
	}

	/** The session's user id, or null without a valid session. */
	private String viewer(Req r) {
		return r.session == null ? null : store.sessions.get(r.session);
	}

	/** The session's user; 401 without a valid session. */
	private User user(Req r) throws ApiError {
		String id = viewer(r);
		if (id == null)
			throw new ApiError(401, "请先登录");
		return store.users.get(id);
	}

	/** An optional user_id field must name the session's own user. */
	private User ownUser(Req r) throws ApiError {
		User u = user(r);
		String id = r.str("user_id");
		if (id != null && !id.equals(u.id))
			throw new ApiError(403, "用户信息不匹配");
		return u;
	}

	private JSONObject login(Req r, User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(token, u.id);
		r.newSession = token;
		return Store.obj("user", store.userJson(base, u));
	}

	private static boolean lengthIn(String s, int min, int max) {
		int n = s.codePointCount(0, s.length());
		return n >= min && n <= max;
	}

	/** Stores an uploaded avatar and returns its image name, or null when none was sent. */
	private String saveAvatar(Req r) {
		Upload up = r.files.get("avatar");
		if (up == null || up.data == null || up.data.length == 0)
			return null;
		String fn = up.filename == null ? "" : up.filename.toLowerCase();
		String ct = up.contentType == null ? "" : up.contentType.toLowerCase();
		String ext = fn.endsWith(".png") || ct.contains("png") ? "png" : (fn.endsWith(".gif") || ct.contains("gif") ? "gif" : "jpg");
		String name = "up_" + store.newId() + "." + ext;
		store.uploads.put(name, up.data);
		return name;
	}

	// ---------------------------------------------------------------- lists

	private JSONObject recommendations(Req r) throws ApiError {
		long date = num("date", need(r, "date"));
		List<Long> times = store.packageTimes(Store.now());
		if (times.isEmpty())
			throw new ApiError(404, "暂无推荐");
		long t = date == 0 ? times.get(times.size() - 1) : date;
		if (!times.contains(t))
			throw new ApiError(404, "该期推荐不存在");
		JSONArray available = new JSONArray();
		for (long x : times)
			available.put((int) x);
		long[] day = Store.dayTimes(t);
		return Store.obj("recommendations", store.packageEntries(base, t, viewer(r)), "available_recommendations", available,
				"package_id", store.packageId(t), "package_time", (int) t, "morning_time", (int) day[0],
				"noon_time", (int) day[1], "afternoon_time", (int) day[2]);
	}

	/** Newest first; load_more_id = items older than it, refresh_id = items newer than it. */
	private JSONObject discoveries(Req r) throws ApiError {
		int count = intParam(r, "count", 20, 1, 100);
		String more = r.str("load_more_id");
		String refresh = r.str("refresh_id");
		long older = more != null ? num("load_more_id", more) : Long.MAX_VALUE;
		long newer = more == null && refresh != null ? num("refresh_id", refresh) : -1;
		JSONArray list = new JSONArray();
		int newCount = 0;
		for (int i = store.discoveries.size() - 1; i >= 0; i--) {
			Item d = store.discoveries.get(i);
			long id = Long.parseLong(d.id);
			if (id >= older || id <= newer)
				continue;
			if (more == null)
				newCount++;
			if (list.length() < count)
				list.put(store.discoveryJson(base, d, viewer(r)));
		}
		if (newer < 0)
			newCount = more == null ? list.length() : 0;
		return Store.obj("discoveries", list, "new_item_count", newCount, "count", list.length());
	}

	private JSONObject ads(Req r) {
		JSONArray list = new JSONArray();
		for (Item a : store.ads)
			list.put(store.adJson(base, a, viewer(r)));
		return Store.obj("ads", list);
	}

	/** Pages of 10; currentPage answers the number of pages served so far (pageNo + 1), which is
	 * the pageNo CategoryFragment asks next. */
	private JSONObject category(Req r) throws ApiError {
		String cate = String.valueOf(num("cateId", need(r, "cateId")));
		int page = intParam(r, "pageNo", 0, 0, 10000);
		List<Topic> all = store.topicsOf(cate, null);
		JSONArray list = new JSONArray();
		for (int i = page * PAGE_SIZE; i < all.size() && i < (page + 1) * PAGE_SIZE; i++)
			list.put(store.topicJson(base, all.get(i), false, viewer(r)));
		int total = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		return Store.obj("cateId", cate, "pageNo", page, "totalPages", total, "currentPage", page + 1,
				"topics", list);
	}

	private JSONObject info(Req r) throws ApiError {
		Topic t = topic(need(r, "topic_id"));
		t.reads++;
		String viewer = viewer(r);
		return Store.obj("topic", store.topicJson(base, t, true, viewer));
	}

	private JSONObject vestInfo(Req r) throws ApiError {
		User u = store.users.get(need(r, "vest_id"));
		if (u == null)
			throw new ApiError(404, "用户不存在");
		return Store.obj("userinfo", Store.obj("id", u.id, "name", u.name, "description", u.description,
				"avatar", Store.obj("head_url", Store.imageUrl(base, u.avatar)),
				"cover", Store.bigPic(base, "cover_" + u.id + "_720x360.png")));
	}

	/** The author's topics, newest first; topic_id "-1" starts at the newest, else after it. */
	private JSONObject vestTopics(Req r) throws ApiError {
		String vest = need(r, "vest_id");
		if (!store.users.containsKey(vest))
			throw new ApiError(404, "用户不存在");
		int count = intParam(r, "count", 20, 1, 100);
		String after = r.str("topic_id");
		List<Topic> all = store.topicsOf(null, vest);
		int start = 0;
		if (after != null && !"-1".equals(after)) {
			start = -1;
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).id.equals(after))
					start = i + 1;
			if (start < 0)
				throw new ApiError(400, "参数错误：topic_id");
		}
		JSONArray list = new JSONArray();
		for (int i = start; i < all.size() && list.length() < count; i++)
			list.put(store.topicJson(base, all.get(i), false, viewer(r)));
		return Store.obj("topics", list);
	}

	// ---------------------------------------------------------------- comments and reports

	/** Newest first; load_more_id = older than it, refresh_id = newer than it ("-1" = newest). */
	private JSONObject comments(Req r) throws ApiError {
		Topic t = topic(need(r, "topic_id"));
		int count = intParam(r, "count", 20, 1, 100);
		String more = r.str("load_more_id");
		String refresh = r.str("refresh_id");
		long older = more != null ? num("load_more_id", more) : Long.MAX_VALUE;
		long newer = more == null && refresh != null && !"-1".equals(refresh) ? num("refresh_id", refresh) : -1;
		String viewer = viewer(r);
		JSONArray list = new JSONArray();
		for (Comment c : store.commentsOf(t.id)) {
			long id = Long.parseLong(c.id);
			if (id < older && id > newer && list.length() < count)
				list.put(store.commentJson(base, c, viewer));
		}
		return Store.obj("comments", list);
	}

	private JSONObject addComment(Req r) throws ApiError {
		User u = user(r);
		JSONObject in = json(r, "comment");
		String topicId = in.optString("topic_id", "").trim();
		if (topicId.length() == 0)
			throw new ApiError(400, "缺少参数：topic_id");
		Topic t = topic(topicId);
		String content = in.optString("content", "").trim();
		if (!lengthIn(content, 2, 600))
			throw new ApiError(400, "评论内容应在2-600字之间");
		Comment c = new Comment();
		c.id = store.newId();
		c.topicId = t.id;
		c.userId = u.id;
		c.content = content;
		c.createdAt = Store.now();
		store.comments.add(c);
		return Store.obj("comment", store.commentJson(base, c, u.id));
	}

	private JSONObject likeComment(Req r) throws ApiError {
		User u = user(r);
		Comment c = store.comment(need(r, "comment_id"));
		if (c == null)
			throw new ApiError(404, "评论不存在");
		if (!c.likedBy.add(u.id))
			throw new ApiError(409, "已经赞过了");
		return Store.obj("like_count", c.likes + c.likedBy.size());
	}

	/** Comment or topic report: the id must exist, type is 1-4, text is optional. */
	private JSONObject report(Req r, String kind) throws ApiError {
		String id = need(r, kind + "_id");
		if ("comment".equals(kind) && store.comment(id) == null)
			throw new ApiError(404, "评论不存在");
		if ("topic".equals(kind))
			topic(id);
		int type = intParam(r, "type", 0, 1, 4);
		if (type == 0)
			throw new ApiError(400, "缺少参数：type");
		String text = r.str("text");
		if (text != null && !lengthIn(text, 0, 200))
			throw new ApiError(400, "举报说明不能超过200字");
		String viewer = viewer(r);
		store.reports.add(Store.obj("kind", kind, "id", id, "type", type, "text", text == null ? "" : text,
				"user_id", viewer == null ? "" : viewer));
		return new JSONObject();
	}

	// ---------------------------------------------------------------- favourites

	private JSONObject addFavorite(Req r) throws ApiError {
		User u = user(r);
		Topic t = topic(need(r, "topic_id"));
		if (store.favorite(u.id, t.id) != null)
			throw new ApiError(409, "已经收藏过了");
		Item f = store.addFavorite(store.newId(), u.id, t.id, Store.now());
		return Store.obj("id", f.id);
	}

	private JSONObject removeFavorite(Req r) throws ApiError {
		User u = user(r);
		Item f = store.favorite(u.id, need(r, "topic_id"));
		if (f == null)
			throw new ApiError(404, "尚未收藏");
		store.favorites.remove(f);
		return new JSONObject();
	}

	/** The user's favourites newest first; load_more_id ("" = newest) pages to older ones. */
	private JSONObject myFavorites(Req r) throws ApiError {
		User u = user(r);
		int count = intParam(r, "count", 20, 1, 100);
		String more = r.str("load_more_id");
		long older = more != null ? num("load_more_id", more) : Long.MAX_VALUE;
		JSONArray list = new JSONArray();
		for (int i = store.favorites.size() - 1; i >= 0 && list.length() < count; i--) {
			Item f = store.favorites.get(i);
			if (f.userId.equals(u.id) && Long.parseLong(f.id) < older)
				list.put(Store.obj("id", f.id, "created_at", f.createdAt,
						"topic", store.topicJson(base, store.topics.get(f.topicId), false, u.id)));
		}
		return Store.obj("favorites", list);
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject register(Req r) throws ApiError {
		String username = need(r, "username");
		String password = need(r, "password");
		String again = need(r, "passwdagain");
		String nickname = r.str("nickname");
		if (!lengthIn(username, 6, 14))
			throw new ApiError(400, "用户名应在6-14位之间");
		if (!lengthIn(password, 6, 14))
			throw new ApiError(400, "密码应在6-14位之间");
		if (!password.equals(again))
			throw new ApiError(400, "两次输入的密码不一致");
		if (nickname != null && !lengthIn(nickname, 1, 20))
			throw new ApiError(400, "昵称不能超过20位");
		if (store.userByName(username) != null)
			throw new ApiError(409, "用户名已存在");
		User u = store.addUser(null, username, password, nickname != null ? nickname : username, saveAvatar(r));
		return login(r, u);
	}

	private JSONObject passportLogin(Req r) throws ApiError {
		String username = r.str("username");
		String password = r.str("password");
		if (username == null)
			throw new ApiError(400, "请输入账号");
		if (password == null)
			throw new ApiError(400, "请输入密码");
		User u = store.userByName(username);
		if (u == null || !password.equals(u.password))
			throw new ApiError(403, "用户名或密码错误");
		return login(r, u);
	}

	/** Third-party login: finds the account of (type, user_id) or creates it. */
	private JSONObject snsLogin(Req r) throws ApiError {
		JSONObject sns = json(r, "sns_platform");
		String type = sns.optString("type", "");
		String uid = sns.optString("user_id", "");
		if (!type.equals("qq") && !type.equals("sina_weibo") && !type.equals("weixin"))
			throw new ApiError(400, "不支持的登录方式");
		if (uid.length() == 0 || sns.optString("access_token", "").length() == 0)
			throw new ApiError(400, "授权信息无效");
		String key = type + ":" + uid;
		User u = null;
		for (User x : store.users.values())
			if (key.equals(x.snsKey))
				u = x;
		String nickname = sns.optString("nickname", "").trim();
		String avatar = sns.optString("avatar_url", "");
		if (u == null) {
			u = store.addUser(null, null, null, "", null);
			u.snsKey = key;
			u.name = "用户" + u.id;
		}
		if (nickname.length() > 0)
			u.name = nickname;
		if (avatar.startsWith("http://") || avatar.startsWith("https://"))
			u.avatar = avatar;
		return login(r, u);
	}

	private JSONObject editPass(Req r) throws ApiError {
		User u = ownUser(r);
		if (u.password == null)
			throw new ApiError(400, "第三方账号不能修改密码");
		String old = need(r, "password");
		String pass = need(r, "newpassword");
		String again = need(r, "newpswdagain");
		if (!old.equals(u.password))
			throw new ApiError(403, "原密码错误");
		if (!lengthIn(pass, 6, 14))
			throw new ApiError(400, "密码应在6-14位之间");
		if (!pass.equals(again))
			throw new ApiError(400, "两次输入的密码不一致");
		u.password = pass;
		return new JSONObject();
	}

	private JSONObject editUserInfo(Req r) throws ApiError {
		User u = ownUser(r);
		String nickname = r.str("nickname");
		if (nickname != null && !lengthIn(nickname, 1, 20))
			throw new ApiError(400, "昵称不能超过20位");
		String avatar = saveAvatar(r);
		if (nickname == null && avatar == null)
			throw new ApiError(400, "没有要修改的内容");
		if (nickname != null)
			u.name = nickname;
		if (avatar != null)
			u.avatar = avatar;
		return Store.obj("user", store.userJson(base, u));
	}

	// ---------------------------------------------------------------- misc

	private JSONObject suggest(Req r) throws ApiError {
		String content = r.str("content");
		String contact = r.str("contact");
		if (content == null)
			throw new ApiError(400, "请填写反馈内容");
		if (!lengthIn(content, 1, 600))
			throw new ApiError(400, "反馈内容不能超过600字");
		if (contact != null && !lengthIn(contact, 1, 100))
			throw new ApiError(400, "联系方式太长");
		String viewer = viewer(r);
		store.feedback.add(Store.obj("content", content, "contact", contact == null ? "" : contact,
				"user_id", viewer == null ? "" : viewer, "time", Store.now()));
		return new JSONObject();
	}

	private JSONObject version() {
		JSONArray info = new JSONArray();
		info.put("优化阅读体验");
		info.put("修复已知问题");
		return Store.obj("version", store.version, "version_info_array", info,
				"url", base + "/download/redian-" + store.version + ".apk");
	}

	private JSONObject pushSet(Req r) throws ApiError {
		user(r);
		String value = need(r, "switch");
		if (!value.equals("on") && !value.equals("off"))
			throw new ApiError(400, "参数错误：switch");
		store.pushSwitch.put(r.session, value);
		return Store.obj("switch", value);
	}

	// ---------------------------------------------------------------- detail page

	/** The HTML detail page of a topic, or null for an unknown id. */
	String topicPage(String topicId) {
		synchronized (store) {
			Topic t = topicId == null ? null : store.topics.get(topicId);
			if (t == null)
				return null;
			t.reads++;
			JSONArray urls = new JSONArray();
			for (String name : t.images)
				urls.put(Store.imageUrl(base, name));
			StringBuilder sb = new StringBuilder();
			sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
					.append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
					.append(esc(t.title)).append("</title></head><body>\n<h1>").append(esc(t.title))
					.append("</h1>\n<p class=\"meta\">").append(esc(store.users.get(t.authorId).name)).append(" · ")
					.append(esc(Store.categoryName(t.categoryId))).append(" · ")
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.createdAt * 1000)))
					.append("</p>\n<p>").append(esc(t.subTitle)).append("</p>\n<p>")
					.append(esc("这是关于「" + t.title + "」的报道。记者走访了相关人士，了解了事情的来龙去脉。"))
					.append("</p>\n");
			for (int i = 0; i < t.images.size(); i++) {
				String data = Store.obj("images", urls, "current_index", i).toString().replace("\\/", "/");
				sb.append("<p><a href=\"redianaction://bigpic?data=").append(urlEncode(data)).append("\"><img src=\"")
						.append(Store.imageUrl(base, t.images.get(i))).append("\" width=\"100%\"></a></p>\n");
			}
			sb.append("<p>").append(esc("更多精彩内容，敬请关注今日热点。")).append("</p>\n</body></html>\n");
			return sb.toString();
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- used by the test hooks

	List<JSONObject> commentsJson(String topicId) {
		synchronized (store) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Comment c : store.commentsOf(topicId))
				out.add(store.commentJson(base, c, null));
			return out;
		}
	}
}
