/*
 * Holds one topic record read from a server JSON object, along with two flags the client sets
 * itself. The static parse creates a fresh instance and runs parseData only for non-null input.
 * parseData first runs the base class parsing, then reads each key in its own try block, so a
 * missing or malformed key leaves the other fields unaffected. Nested objects are built through
 * the parse methods of the image, user, source, category, big-picture and comment classes, and
 * associated topics recurse through this class's own parse.
 */
package com.calnelor.redian.model.data;

import com.calnelor.redian.model.base.YKData;
import com.calnelor.redian.model.image.YKMultiMediaView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YKTopic extends YKData implements Serializable {
    private String mTopicId = "";//话题ID
    private String mTitle = "";
    private String msub_title="";//子标题
    private YKImage mThumbnail = new YKImage();
    /**
     * No initializer, so this is null until parseData runs; after parsing it is always a non-null
     * YKTopicBigPic, because YKTopicBigPic.parse returns an empty instance for a null object.
     */
    private YKTopicBigPic mBigpic;//返回大图
    private int mReadCount;//阅读数量
    private int mCommentCount = 0;
    private int mSendCount = 0;
    private boolean mLikedByMe = false;
    private String mURL = "";
    private long mCreated_at = 0;
    private YKUser muser = new YKUser();
    private int mpopularity = 0;
    private int mtype = 0;
    /**
     * parseData never sets this field, so it stays null unless setmDate is called.
     */
    private String mDate;
    /**
     * PICTURE matches the fallback parseData uses for a missing or unknown media_type.
     */
    private YKMultiMediaView.YKMediaType mMediaType = YKMultiMediaView.YKMediaType.PICTURE;
    /**
     * The three lists start empty, and parseData appends to them rather than replacing them, so
     * the parsed entries follow whatever was already in the list.
     */
    private ArrayList<YKComment> mComments = new ArrayList<>();
    private ArrayList<YKTopic> mAssociated_topics = new ArrayList<>();
    private ArrayList<YKImage> mImages = new ArrayList<>();
    private long mRecommentationTime;//自定义，服务器没有返回此数据
    private boolean mIsRead = false;//自定义，服务器没有返回此数据

    private boolean mis_original = false;		//是否是原创(0-默认转载,1-原创)
    private String	mCategory_name = "";	//文章分类(人物采访等)
    private YKSource mSource = new YKSource();//文章来源
    private YKCategory mCategory = new YKCategory();//分类对象
    private int mShareCount = 0; 			// 转载数
    private int mLikeCount = 0; 			// 点赞数
    public int getmReadCount() {
        return mReadCount;
    }
    public void setmReadCount(int mReadCount) {
        this.mReadCount = mReadCount;
    }

    public boolean isIsRead() {
        return mIsRead;
    }

    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }

    /**
     * This accessor pair and getmMediaType/setmMediaType read and write the same mMediaType field.
     */
    public YKMultiMediaView.YKMediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(YKMultiMediaView.YKMediaType mediaType) {
        mMediaType = mediaType;
    }

    public String getmTopicId() {
        return mTopicId;
    }

    public void setmTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }
    /**
     * Returns the live list, so callers that add to or remove from it change this topic directly.
     */
    public ArrayList<YKImage> getmImages() {
        return mImages;
    }

    public void setmImages(ArrayList<YKImage> mImages) {
        this.mImages = mImages;
    }
    public int getmShareCount() {
        return mShareCount;
    }

    public void setmShareCount(int mShareCount) {
        this.mShareCount = mShareCount;
    }

    public int getmLikeCount() {
        return mLikeCount;
    }

    public void setmLikeCount(int mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public YKSource getmSource() {
        return mSource;
    }

    public void setmSource(YKSource mSource) {
        this.mSource = mSource;
    }

    public YKCategory getmCategory() {
        return mCategory;
    }

    public void setmCategory(YKCategory mCategory) {
        this.mCategory = mCategory;
    }
    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMsub_title() {
        return msub_title;
    }

    public void setMsub_title(String msub_title) {
        this.msub_title = msub_title;
    }

    public YKImage getmThumbnail() {
        return mThumbnail;
    }

    public void setmThumbnail(YKImage mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public int getmCommentCount() {
        return mCommentCount;
    }

    public void setmCommentCount(int mCommentCount) {
        this.mCommentCount = mCommentCount;
    }

    public int getmSendCount() {
        return mSendCount;
    }

    public void setmSendCount(int mSendCount) {
        this.mSendCount = mSendCount;
    }

    public boolean ismLikedByMe() {
        return mLikedByMe;
    }

    public void setmLikedByMe(boolean mLikedByMe) {
        this.mLikedByMe = mLikedByMe;
    }

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public long getmCreated_at() {
        return mCreated_at;
    }

    public void setmCreated_at(long mCreated_at) {
        this.mCreated_at = mCreated_at;
    }

    public YKUser getMuser() {
        return muser;
    }

    public void setMuser(YKUser muser) {
        this.muser = muser;
    }

    public int getMpopularity() {
        return mpopularity;
    }

    public void setMpopularity(int mpopularity) {
        this.mpopularity = mpopularity;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public YKMultiMediaView.YKMediaType getmMediaType() {
        return mMediaType;
    }

    public void setmMediaType(YKMultiMediaView.YKMediaType mMediaType) {
        this.mMediaType = mMediaType;
    }

    public ArrayList<YKComment> getmComments() {
        return mComments;
    }

    public void setmComments(ArrayList<YKComment> mComments) {
        this.mComments = mComments;
    }

    public String getmCategory_name() {
        return mCategory_name;
    }

    public void setmCategory_name(String mCategory_name) {
        this.mCategory_name = mCategory_name;
    }

    public ArrayList<YKTopic> getmAssociated_topics() {
        return mAssociated_topics;
    }

    public void setmAssociated_topics(ArrayList<YKTopic> mAssociated_topics) {
        this.mAssociated_topics = mAssociated_topics;
    }

    /**
     * Never returns null; a null object gives a topic that holds only its field initializers.
     */
    public static YKTopic parse(JSONObject object) {
        YKTopic newTopic = new YKTopic();
        if (object != null) {
            newTopic.parseData(object);
        }
        return newTopic;
    }
    public long getmRecommentationTime() {
        return mRecommentationTime;
    }
    public void setmRecommentationTime(long mRecommentationTime) {
        this.mRecommentationTime = mRecommentationTime;
    }
    public String getmDate() {
        return mDate;
    }
    public void setmDate(String date) {
        this.mDate = date;
    }
    public YKTopicBigPic getmBigpic() {
        return mBigpic;
    }
    public void setmBigpic(YKTopicBigPic mBigpic) {
        this.mBigpic = mBigpic;
    }
    public boolean isMis_original() {
        return mis_original;
    }
    public void setMis_original(boolean mis_original) {
        this.mis_original = mis_original;
    }
    @Override
    protected void parseData(JSONObject object) {
        // The base class fields are parsed before any topic field.
        super.parseData(object);
        try {
            // The opt* reads return defaults for missing keys ("" for strings, 0 for numbers,
            // false for booleans), so a missing key overwrites the initializer with that default
            // rather than keeping it.
            mTopicId = object.optString("id");
        } catch (Exception e) {
        }
        try {
            mCommentCount = object.optInt("comment_count");
        } catch (Exception e) {
        }
        try {
            // optJSONObject yields null when bigpic is absent or is not an object; parse then
            // turns that into an empty YKTopicBigPic.
            JSONObject bigpic = object.optJSONObject("bigpic");
            mBigpic = YKTopicBigPic.parse(bigpic);
        } catch (Exception e) {
        }

        try {
            mtype = object.optInt("type");
        } catch (Exception e) {
        }
        try {
            mReadCount = object.optInt("read_count");
        } catch (Exception e) {
        }
        try {
            mURL = object.optString("url");
        } catch (Exception e) {
        }
        try {
            mCategory_name = object.optString("category_name");
        } catch (Exception e) {
        }
        try {
            // getString throws JSONException when the key is missing, so the sub-title keeps its
            // previous value ("" on a fresh topic) instead of being overwritten.
            msub_title=object.getString("sub_title");
        }catch (JSONException e){}
        try {
            mSendCount = object.optInt("send_count");
        } catch (Exception e) {
        }
        try {
            // Only the value 1 gives true; for example 0, 2 or a missing key all give false.
            mis_original = object.optInt("is_original")==1;
        } catch (Exception e) {
        }
        try {
            mTitle = object.getString("title");
        } catch (JSONException e) {
        }
        try {
            // getJSONObject throws when thumbnail is missing or not an object, so YKImage.parse is
            // skipped and the default YKImage stays in place.
            JSONObject tmpObject = object.getJSONObject("thumbnail");
            mThumbnail = YKImage.parse(tmpObject);
        } catch (JSONException e) {
        }
        try {
            mLikedByMe = object.optBoolean("liked_by_me");
        } catch (Exception e) {
        }
        try {
            JSONArray images = object.optJSONArray("images");
            // If an element is not an object, getJSONObject throws and the outer catch ends the
            // loop, keeping the images added before it; for example [obj, "x", obj] yields one
            // image.
            if(images!=null&&images.length()!=0){
                for (int i = 0; i < images.length(); i++) {
                    mImages.add(YKImage.parse(images.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
        try {
            mCreated_at = object.optLong("created_at");
        } catch (Exception e) {
        }

        try {
            // Same pattern as the thumbnail: a missing or non-object user keeps the default
            // YKUser.
            JSONObject tmpObject = object.getJSONObject("user");
            muser = YKUser.parse(tmpObject);
        } catch (JSONException e) {
        }

        try {
            JSONObject tmpObject=object.getJSONObject("source");
            mSource=YKSource.parse(tmpObject);
        } catch (JSONException e) {
        }

        try {
            JSONObject tmpObject=object.getJSONObject("category");
            mCategory=YKCategory.parse(tmpObject);
        } catch (JSONException e){

        }

        try {
            mpopularity = object.optInt("popularity");
        } catch (Exception e) {
        }

        try {
            mShareCount=object.optInt("share_count");
        }catch (Exception e){

        }
        try {
            mLikeCount=object.optInt("like_count");
        }catch (Exception e){

        }

        try {
            // Each element goes back through parse, so associated topics become full YKTopic
            // objects with their own images, comments and associated topics. A non-object element
            // stops the loop, as with images.
            JSONArray topicsArray = object.optJSONArray("associalted_topics");
            if(topicsArray!=null&&topicsArray.length()!=0){
                for (int i = 0; i < topicsArray.length(); i++) {
                    mAssociated_topics.add(parse(topicsArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
        try {
            // Comments follow the same partial-failure rule: entries parsed before a bad element
            // are kept.
            JSONArray commentsArray = object.optJSONArray("comments");
            if(commentsArray!=null&&commentsArray.length()!=0){
                for (int i = 0; i < commentsArray.length(); i++) {
                    mComments.add(YKComment.parse(commentsArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
        try {
           // Maps 1 to PICTURE, 2 to GIF and 3 to VIDEO. Any other value falls back to PICTURE;
           // for example a missing key gives optInt 0, which reaches the else branch.
           int type = object.optInt("media_type");
            if(type==1){
                setMediaType(YKMultiMediaView.YKMediaType.PICTURE);
            }else if(type==2){
                setMediaType(YKMultiMediaView.YKMediaType.GIF);
            }else if(type==3){
                setMediaType(YKMultiMediaView.YKMediaType.VIDEO);
            }else {
                setMediaType(YKMultiMediaView.YKMediaType.PICTURE);
            }
        } catch (Exception e) {
        }
    }
}
