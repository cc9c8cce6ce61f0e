/*
 * Carries one third-party account's token, id, nickname, avatar and platform type as plain fields
 * with getters and setters, without checking any value.
 */
package com.calnelor.redian.login;

/**
 * A third-party account (QQ, Weibo, WeChat) as sent to /login in "sns_platform".
 */
public class AuthorUser {
	private String access_token;
	private String nickname;
	private String user_id;
	private String avatar_url;
	/** "qq", "sina_weibo" or "weixin". */
	private String type;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** For logs; the token is left out. */
	@Override
	public String toString() {
		// Fields that are null print as "null".
		return "AuthorUser[type=" + type + ", user_id=" + user_id + ", nickname=" + nickname
				+ ", avatar_url=" + avatar_url + "]";
	}
}
