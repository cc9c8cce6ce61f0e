/*
 * Stand-in for WeChat's OAuth server (a sign-in service, not rebuilt), served by BackendServer:
 * /sns/oauth2/access_token turns a code that a test registered (BackendServer.addWeixinUser) into
 * an access_token and openid, once; /sns/userinfo answers that user's openid, nickname and
 * headimgurl for the token. An unknown code or token gets WeChat's errcode/errmsg answer.
 */
package stub.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class WeixinOAuth {
	private final Map<String, JSONObject> byCode = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> byToken = new HashMap<String, JSONObject>();

	synchronized void addUser(String code, String openid, String nickname, String headimgurl) {
		byCode.put(code, Store.obj("openid", openid, "nickname", nickname, "headimgurl", headimgurl));
	}

	/** The answer for a WeChat OAuth path, or null when r is for another path. */
	synchronized JSONObject handle(Api.Req r) {
		if (r.path.equals("/sns/oauth2/access_token")) {
			JSONObject user = byCode.remove(r.str("code"));
			if (user == null)
				return Store.obj("errcode", 40029, "errmsg", "invalid code");
			// Only the code is checked. WeChat also checks appid, secret and grant_type, and also
			// answers expires_in, refresh_token and scope. Tokens here never expire.
			String token = UUID.randomUUID().toString();
			byToken.put(token, user);
			return Store.obj("access_token", token, "openid", user.optString("openid"));
		}
		if (r.path.equals("/sns/userinfo")) {
			JSONObject user = byToken.get(r.str("access_token"));
			if (user == null || !user.optString("openid").equals(r.str("openid")))
				return Store.obj("errcode", 40001, "errmsg", "invalid access_token");
			return user;
		}
		return null;
	}
}
