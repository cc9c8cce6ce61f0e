/*
 * Groups a user, a summary string and a list of that user's topics parsed from JSON. parse builds
 * a default instance and, for a non-null object, runs parseData. parseData calls the YKData base
 * first, then reads each key in its own guarded step, so one failure leaves only that value at its
 * default.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * YKPersonalMedia
 */

public class YKPersonalMedia extends YKData implements Serializable {

    /**
     * user
     */
    private YKUser mUser = new YKUser();

    /**
     * summary
     */
    private String mSummary = "";

    /**
     * usertopic
     */
    private ArrayList<YKTopic> mTopic = new ArrayList<YKTopic>();

    public YKUser getmUser() {
        return mUser;
    }

    public void setmUser(YKUser mUser) {
        this.mUser = mUser;
    }

    public String getmSummary() {
        return mSummary;
    }

    public void setmSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public ArrayList<YKTopic> getmTopic() {
        return mTopic;
    }

    public void setmTopic(ArrayList<YKTopic> mTopic) {
        this.mTopic = mTopic;
    }

    /**
     * Parse data
     * 
     * @param jsonObject
     * 
     * @return YKPersonalMedia
     */
    public static YKPersonalMedia parse(JSONObject jsonObject) {
        YKPersonalMedia ykPersonalMedia = new YKPersonalMedia();
        if (jsonObject != null) {
            ykPersonalMedia.parseData(jsonObject);
        }
        return ykPersonalMedia;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {

        super.parseData(jsonObject);
        try {
            // getJSONObject throws when 'user' is missing or not an object, and the catch keeps
            // the default YKUser.
            JSONObject temObject = jsonObject.getJSONObject("user");
            mUser = YKUser.parse(temObject);
        } catch (Exception e) {
        }

        try {
            mSummary = jsonObject.optString("summary");
        } catch (Exception e) {
        }

        try {
            // A missing 'topic' array gives null and the length() call throws, leaving the list
            // empty; topics are appended, so items parsed before a failing element remain.
            JSONArray jsonArrayTopic = jsonObject.optJSONArray("topic");
            for (int i = 0; i < jsonArrayTopic.length(); i++) {
                mTopic.add(YKTopic.parse(jsonArrayTopic.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
    }
}
