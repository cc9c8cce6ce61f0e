/*
 * Models a comment parsed from JSON: text, author, creation time, like count, a like flag and the
 * topic id. parse returns a default instance for null input and otherwise runs parseData.
 * parseData lets the YKData base read first, then fills each field in its own guarded step, so a
 * bad key leaves only that field at its default.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论对象
 */
public class YKComment extends YKData {
	/**
	 * content
	 */
	private String mcontent = "";
	/**
	 * user
	 */
	private YKUser muser=new YKUser();
	/**
	 *  create_time
	 */
	private int mcreated_at=0;
	
	/**
	 * like_count
	 */
	private int mlike_number=0;
	
	/**
	 * islike
	 */
	private boolean mislike=false;
	/**
	 * topic_id
	 */
	private String mTopicId="";
	
	
	
	
	
	
	
	/**
	 * getMcreated_at/setMcreated_at and getCreated_at/setCreated_at read and write the same field,
	 * as do the two like-count pairs below.
	 */
	public int getMcreated_at() {
		return mcreated_at;
	}

	public void setMcreated_at(int mcreated_at) {
		this.mcreated_at = mcreated_at;
	}

	public int getMlike_number() {
		return mlike_number;
	}

	public void setMlike_number(int mlike_number) {
		this.mlike_number = mlike_number;
	}


	public String getmTopicId() {
		return mTopicId;
	}

	public void setmTopicId(String mTopicId) {
		this.mTopicId = mTopicId;
	}

	public String getMcontent() {
		return mcontent;
	}

	public void setMcontent(String mcontent) {
		this.mcontent = mcontent;
	}

	

	


	public YKUser getMuser() {
		return muser;
	}

	public void setMuser(YKUser muser) {
		this.muser = muser;
	}

	public int getCreated_at() {
		return mcreated_at;
	}

	public void setCreated_at(int created_at) {
		this.mcreated_at = created_at;
	}

	public int getLike_number() {
		return mlike_number;
	}

	public void setLike_number(int like_number) {
		this.mlike_number = like_number;
	}

	public boolean isMislike() {
		return mislike;
	}

	public void setMislike(boolean mislike) {
		this.mislike = mislike;
	}

	/**
	 * Parse data
	 * 
	 * @param jsonObject
	 * 
	 * @return YKComment
	 */
	public static YKComment parse(JSONObject jsonObject) {
		YKComment ykComment = new YKComment();
		if (jsonObject != null) {
			ykComment.parseData(jsonObject);
		}
		return ykComment;
	}

	@Override
	protected void parseData(JSONObject jsonObject) {
		super.parseData(jsonObject);
		

		try {
			mcontent = jsonObject.optString("content");
		} catch (Exception e) {
		}
		
		try {
			// getJSONObject throws JSONException when 'user' is missing or not an object; that is
			// caught and the default YKUser stays.
			JSONObject tmpObject = jsonObject.getJSONObject("user");
			muser = YKUser.parse(tmpObject);
			
		} catch (JSONException e) {
		}
		try {
			// The JSON key is 'create_time' while the field is named created_at; optInt yields 0
			// when the key is absent.
			mcreated_at=jsonObject.optInt("create_time");
		} catch (Exception e) {
		}
		
		try {
			mlike_number=jsonObject.optInt("like_count");
		} catch (Exception e) {
		}
		
		try {
			mislike=jsonObject.optBoolean("islike");
		} catch (Exception e) {
		}
		
		try {
			mTopicId=jsonObject.optString("topic_id");
		} catch (Exception e) {
		}
	}

}
