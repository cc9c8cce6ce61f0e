/*
 * Stand-in for the news API server: the in-memory data (users, topics, comments, discoveries,
 * ads, favourites, recommendation packages), seeded at start, and its JSON forms.
 * Not thread-safe by itself; Api uses it under one lock.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	/** The 12 categories: ids as in YKCategoryManager, Chinese names. */
	static final String[][] CATEGORIES = { { "8", "明星" }, { "11", "旅行" }, { "9", "健康" },
			{ "5", "美食" }, { "14", "美容" }, { "10", "电影" }, { "12", "正能量" }, { "4", "情感" },
			{ "1", "星座" }, { "3", "时尚" }, { "2", "设计" }, { "6", "幽默" } };

	/** Seed topics {category id, title}, newest first; ids 1001.. in this order. */
	private static final String[][] TOPICS = {
			{ "8", "影帝新片首映礼现场曝光" }, { "9", "秋冬季节如何预防感冒" },
			{ "11", "十月小众旅行目的地推荐" }, { "8", "人气歌手新专辑销量破纪录" },
			{ "5", "一碗面里的城市记忆" }, { "14", "换季护肤的三个小窍门" },
			{ "8", "女演员分享片场趣事" }, { "10", "年度口碑电影盘点出炉" },
			{ "12", "七十岁老人坚持义务支教二十年" }, { "8", "偶像组合官宣十周年巡演" },
			{ "4", "异地恋里的温暖瞬间" }, { "1", "本周十二星座运势" },
			{ "8", "实力派演员的二十年演艺路" }, { "3", "今秋流行色一览" },
			{ "2", "老厂房改造成网红书店" }, { "8", "明星公益跑为山区孩子筹款" },
			{ "6", "猫主子的迷惑行为大赏" }, { "9", "秋季养生的五个小习惯" },
			{ "8", "电视剧主演齐聚发布会" }, { "11", "古镇的慢时光" },
			{ "5", "家常菜的十种创新做法" }, { "8", "老牌乐队时隔十年重聚开唱" },
			{ "14", "素颜也好看的底妆技巧" }, { "10", "国产动画电影票房创新高" },
			{ "8", "影后跨界当导演" }, { "12", "退役老兵守护边境线三十载" },
			{ "4", "写给父亲的一封信" }, { "8", "童星长大后的逆袭之路" },
			{ "1", "哪些星座最适合做朋友" }, { "3", "复古风潮再度回归" },
			{ "8", "歌手演唱会门票一抢而空" }, { "2", "极简风家居设计灵感" },
			{ "6", "办公室里的搞笑日常" }, { "8", "明星综艺掀起传统文化热" },
			{ "9", "科学睡眠从放下手机开始" }, { "11", "自驾川西的最美公路" },
			{ "5", "街头小吃地图：寻味老城区" }, { "14", "美甲流行款式一览" },
			{ "10", "经典老电影修复重映" }, { "12", "地铁站里的钢琴师" } };

	/** Seed authors (vests) {id, name, description}; topic i belongs to author i % 8. */
	private static final String[][] AUTHORS = { { "201", "热点君", "每天三份早午晚报" },
			{ "202", "科技早知道", "关注科技前沿" }, { "203", "生活家小王", "记录生活里的小美好" },
			{ "204", "财经观察", "读懂经济新闻" }, { "205", "体育快报", "第一时间的赛场消息" },
			{ "206", "城市记录者", "用镜头记录城市" }, { "207", "文艺青年", "书、电影和远方" },
			{ "208", "美食地图", "寻找街头巷尾的好味道" } };

	private static final String[] COMMENT_TEXTS = { "说得太好了，支持！", "第一次知道这件事，涨知识了。",
			"这篇文章值得一看", "图片拍得真漂亮", "希望多一些这样的报道", "有点感动，转给家人看看", "写得很用心，点赞",
			"同意楼上的观点", "期待后续报道", "这个角度很新颖", "看完心情很好", "小编辛苦了" };

	private static final String[] SOURCE_TYPES = { "weibo", "weixin", "own" };

	static final class User {
		String id, username, password, name, avatar, description, snsKey;
	}

	static final class Topic {
		String id, title, subTitle, categoryId, authorId, sourceType;
		long createdAt;
		boolean gif, original;
		List<String> images = new ArrayList<String>();
		int reads, shares, likes, sends;
	}

	static final class Comment {
		String id, topicId, userId, content;
		long createdAt;
		int likes;
		Set<String> likedBy = new HashSet<String>();
	}

	/** A discovery, a favourite or an ad: an id wrapping a topic. */
	static final class Item {
		String id, topicId, userId, title, image;
		long createdAt;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	/** Ascending by id (= by time), like every list below. */
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Item> discoveries = new ArrayList<Item>();
	final List<Item> ads = new ArrayList<Item>();
	final List<Item> favorites = new ArrayList<Item>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** session token → user id, and token → "on"/"off". */
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, String> pushSwitch = new HashMap<String, String>();
	/** Uploaded avatars: image name → bytes. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Packages published through the test hook: time → package id. */
	final TreeMap<Long, String> extraPackages = new TreeMap<Long, String>();
	String version = "1.1";
	private long nextId = 100001;

	Store() {
		seed(now());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	// ---------------------------------------------------------------- seeding

	private void seed(long now) {
		for (String[] a : AUTHORS) {
			addUser(a[0], null, null, a[1], "avatar_" + a[0] + "_100x100.png").description = a[2];
		}
		addUser("301", "redian_test", "123456", "测试用户", "avatar_301_100x100.png");
		addUser("302", "redian_two", "654321", "第二个用户", "avatar_302_100x100.png");

		for (int i = 0; i < TOPICS.length; i++) {
			Topic t = new Topic();
			t.id = String.valueOf(1001 + i);
			t.categoryId = TOPICS[i][0];
			t.title = TOPICS[i][1];
			t.subTitle = "#" + categoryName(t.categoryId) + "# " + t.title + "，点开看全文。";
			t.authorId = AUTHORS[i % AUTHORS.length][0];
			t.sourceType = SOURCE_TYPES[i % 3];
			t.createdAt = now - i * 3 * 3600L - 1800;
			t.original = i % 4 == 0;
			if (i % 5 == 2) {
				for (int k = 1; k <= 9; k++)
					t.images.add("t" + t.id + "_" + k + "_300x300.png");
			} else if (i % 7 == 4) {
				t.gif = true;
				t.images.add("t" + t.id + "_1_320x240.gif");
			} else {
				for (int k = 1; k <= 1 + i % 3; k++)
					t.images.add("t" + t.id + "_" + k + "_640x360.png");
			}
			t.reads = 500 + (i * 137) % 3000;
			t.shares = (i * 17) % 90;
			t.likes = (i * 29) % 200;
			t.sends = (i * 7) % 40;
			topics.put(t.id, t);
		}

		// comments: 25 on topic 1001, a few on every fourth topic from 1002
		List<Comment> seeded = new ArrayList<Comment>();
		String[] commenters = { "301", "302", "201", "203", "206", "207" };
		int n = 0;
		for (int i = 0; i < TOPICS.length; i++) {
			int count = i == 0 ? 25 : (i % 4 == 1 ? i % 5 + 1 : 0);
			Topic t = topics.get(String.valueOf(1001 + i));
			long span = now - t.createdAt - 60;
			for (int k = 0; k < count; k++, n++) {
				Comment c = new Comment();
				c.topicId = t.id;
				c.userId = commenters[n % commenters.length];
				c.content = COMMENT_TEXTS[n % COMMENT_TEXTS.length];
				c.createdAt = t.createdAt + span * (k + 1) / (count + 1);
				c.likes = (n * 3) % 11;
				seeded.add(c);
			}
		}
		Collections.sort(seeded, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return Long.compare(a.createdAt, b.createdAt);
			}
		});
		for (int i = 0; i < seeded.size(); i++) {
			seeded.get(i).id = String.valueOf(5001 + i);
			comments.add(seeded.get(i));
		}

		// 30 discoveries, one every 4 hours back from now (ids 3001.. oldest first)
		for (int j = 29; j >= 0; j--) {
			Item d = new Item();
			d.id = String.valueOf(3001 + 29 - j);
			d.topicId = String.valueOf(1001 + (j * 7) % TOPICS.length);
			d.createdAt = now - j * 4 * 3600L - 900;
			discoveries.add(d);
		}

		String[] adTitles = { "热点专题：身边的平凡英雄", "秋日出行指南", "城市美食节即将开幕" };
		String[] adTopics = { "1004", "1012", "1014" };
		for (int i = 0; i < adTitles.length; i++) {
			Item a = new Item();
			a.id = String.valueOf(9001 + i);
			a.topicId = adTopics[i];
			a.title = adTitles[i];
			a.image = "ad_" + (i + 1) + "_720x300.png";
			ads.add(a);
		}

		addFavorite("7001", "301", "1003", now - 7200);
		addFavorite("7002", "301", "1010", now - 3600);
	}

	User addUser(String id, String username, String password, String name, String avatar) {
		User u = new User();
		u.id = id != null ? id : newId();
		u.username = username;
		u.password = password;
		u.name = name;
		u.avatar = avatar != null ? avatar : "avatar_" + u.id + "_100x100.png";
		u.description = "";
		users.put(u.id, u);
		return u;
	}

	Item addFavorite(String id, String userId, String topicId, long time) {
		Item f = new Item();
		f.id = id;
		f.userId = userId;
		f.topicId = topicId;
		f.createdAt = time;
		favorites.add(f);
		return f;
	}

	// ---------------------------------------------------------------- lookups

	User userByName(String username) {
		for (User u : users.values())
			if (username.equals(u.username))
				return u;
		return null;
	}

	Comment comment(String id) {
		for (Comment c : comments)
			if (c.id.equals(id))
				return c;
		return null;
	}

	Item favorite(String userId, String topicId) {
		for (Item f : favorites)
			if (f.userId.equals(userId) && f.topicId.equals(topicId))
				return f;
		return null;
	}

	static String categoryName(String id) {
		for (String[] c : CATEGORIES)
			if (c[0].equals(id))
				return c[1];
		return "";
	}

	/** Topics of a category or an author (null = any), newest first. */
	List<Topic> topicsOf(String categoryId, String authorId) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : topics.values())
			if ((categoryId == null || t.categoryId.equals(categoryId))
					&& (authorId == null || t.authorId.equals(authorId)))
				list.add(t);
		Collections.sort(list, new Comparator<Topic>() {
			@Override
			public int compare(Topic a, Topic b) {
				return Long.compare(b.createdAt, a.createdAt);
			}
		});
		return list;
	}

	List<Comment> commentsOf(String topicId) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--)
			if (comments.get(i).topicId.equals(topicId))
				list.add(comments.get(i));
		return list;
	}

	// ---------------------------------------------------------------- recommendation packages

	private static final int[][] SLOTS = { { 7, 30 }, { 12, 0 }, { 19, 0 } };

	/** Unix seconds of every published package, ascending: the slots of the last five days
	 * already past, plus all those published by the hook. */
	List<Long> packageTimes(long now) {
		List<Long> list = new ArrayList<Long>();
		for (int d = 4; d >= 0; d--) {
			for (long t : dayTimes(now - d * 86400L)) {
				if (t <= now)
					list.add(t);
			}
		}
		list.addAll(extraPackages.keySet());
		Collections.sort(list);
		return list;
	}

	/** 07:30, 12:00 and 19:00 local time of the day that holds {@code time}. */
	static long[] dayTimes(long time) {
		long[] out = new long[3];
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < 3; i++) {
			cal.setTimeInMillis(time * 1000);
			cal.set(Calendar.HOUR_OF_DAY, SLOTS[i][0]);
			cal.set(Calendar.MINUTE, SLOTS[i][1]);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			out[i] = cal.getTimeInMillis() / 1000;
		}
		return out;
	}

	String packageId(long time) {
		String extra = extraPackages.get(time);
		return extra != null ? extra : "pkg" + time;
	}

	/** The package's entries: a type-1 cover, then 3-6 topics of types 2..6, chosen from the
	 * package time so that a package always holds the same topics. */
	JSONArray packageEntries(String base, long time, String viewerId) {
		Random r = new Random(time);
		List<Topic> pool = new ArrayList<Topic>(topics.values());
		Collections.shuffle(pool, r);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time * 1000);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		String slot = hour < 11 ? "早报" : (hour < 17 ? "午报" : "晚报");
		JSONArray list = new JSONArray();
		Topic cover = pool.get(0);
		list.put(entry(base, 1, slot + "：" + cover.title, time, cover, viewerId));
		int n = 3 + r.nextInt(4);
		int[] styles = { 2, 4, 5, 6 };
		for (int i = 1; i <= n; i++) {
			Topic t = pool.get(i);
			int type = t.images.size() >= 9 ? 3 : styles[r.nextInt(styles.length)];
			list.put(entry(base, type, t.title, time, t, viewerId));
		}
		return list;
	}

	private JSONObject entry(String base, int type, String title, long time, Topic t, String viewerId) {
		JSONArray related = new JSONArray();
		related.put(topicJson(base, t, false, viewerId));
		int added = 0;
		for (Topic o : topicsOf(t.categoryId, null)) {
			if (added < 2 && !o.id.equals(t.id)) {
				related.put(topicJson(base, o, false, viewerId));
				added++;
			}
		}
		return obj("type", type, "title", title, "time", time, "topic", topicJson(base, t, false, viewerId),
				"topics", related);
	}

	// ---------------------------------------------------------------- JSON forms

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static String imageUrl(String base, String name) {
		return name.startsWith("http://") || name.startsWith("https://") ? name : base + "/img/" + name;
	}

	static JSONObject image(String base, String name) {
		int[] wh = Images.size(name);
		return obj("url", imageUrl(base, name), "width", wh[0], "height", wh[1]);
	}

	static JSONObject bigPic(String base, String name) {
		int size = 0;
		try {
			size = Images.get(name).length;
		} catch (Exception e) {
		}
		return obj("id", name, "group_name", "topic", "filename", name, "mime", "image/png", "ext", "png",
				"url", imageUrl(base, name), "size", size);
	}

	JSONObject userJson(String base, User u) {
		return obj("id", u.id, "name", u.name, "avatar", obj("head_url", imageUrl(base, u.avatar)));
	}

	static String topicUrl(String base, String id) {
		return base + "/page/topic?topic_id=" + id;
	}

	/** A topic; {@code full} adds the newest comments and related topics (for /2.0/info). */
	JSONObject topicJson(String base, Topic t, boolean full, String viewerId) {
		JSONArray images = new JSONArray();
		for (String name : t.images)
			images.put(image(base, name));
		User author = users.get(t.authorId);
		String sourceName = "own".equals(t.sourceType) ? "今日热点" : author.name;
		JSONObject o = obj("id", t.id, "title", t.title, "sub_title", t.subTitle, "url", topicUrl(base, t.id),
				"type", 0, "media_type", t.gif ? 2 : 1, "created_at", t.createdAt,
				"comment_count", commentsOf(t.id).size(), "read_count", t.reads, "send_count", t.sends,
				"share_count", t.shares, "like_count", t.likes, "popularity", t.reads / 10 + t.likes,
				"is_original", t.original ? 1 : 0, "liked_by_me", viewerId != null && favorite(viewerId, t.id) != null,
				"category_name", categoryName(t.categoryId),
				"category", obj("id", t.categoryId, "name", categoryName(t.categoryId)),
				"thumbnail", image(base, "t" + t.id + "_thumb_200x150.png"), "images", images,
				"bigpic", bigPic(base, "t" + t.id + "_big_720x480.png"), "user", userJson(base, author),
				"source", obj("id", t.sourceType + "_" + author.id, "name", sourceName, "type", t.sourceType));
		if (full) {
			JSONArray cs = new JSONArray();
			List<Comment> list = commentsOf(t.id);
			for (int i = 0; i < list.size() && i < 3; i++)
				cs.put(commentJson(base, list.get(i), viewerId));
			JSONArray rel = new JSONArray();
			for (Topic o2 : topicsOf(t.categoryId, null))
				if (!o2.id.equals(t.id) && rel.length() < 3)
					rel.put(topicJson(base, o2, false, viewerId));
			try {
				o.put("comments", cs);
				o.put("associalted_topics", rel);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return o;
	}

	JSONObject commentJson(String base, Comment c, String viewerId) {
		return obj("id", c.id, "topic_id", c.topicId, "content", c.content, "create_time", c.createdAt,
				"like_count", c.likes + c.likedBy.size(), "islike", viewerId != null && c.likedBy.contains(viewerId),
				"user", userJson(base, users.get(c.userId)));
	}

	/** Discovery type: 2 = three-image row, 3 = big image, 1 = one-image row. */
	JSONObject discoveryJson(String base, Item d, String viewerId) {
		Topic t = topics.get(d.topicId);
		int type = t.images.size() >= 3 ? 2 : (t.gif || Integer.parseInt(d.id) % 3 == 0 ? 3 : 1);
		return obj("id", d.id, "type", type, "created_at", d.createdAt, "topic", topicJson(base, t, false, viewerId));
	}

	JSONObject adJson(String base, Item a, String viewerId) {
		JSONArray images = new JSONArray();
		images.put(image(base, a.image));
		return obj("id", a.id, "title", a.title, "image", image(base, a.image),
				"topic", topicJson(base, topics.get(a.topicId), false, viewerId),
				"url", obj("url", topicUrl(base, a.topicId), "title", a.title, "images", images));
	}
}
