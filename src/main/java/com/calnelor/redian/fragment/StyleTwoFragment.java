/*
 * Builds a full-height topic page with a nine-cell image grid from the index, topic and total kept
 * in the fragment arguments. onCreateView restores those values, inflates the layout and calls
 * initView. initView sets the page-number drawables, makes a tap open DetailActivity and fills
 * category, title, author and counts. It then passes each grid cell, with its image URL, to
 * setImage and reports the topic as shown to TrackManager. setImage starts one YKImageManager
 * request per cell, and its callback puts the bitmap into the cell it was given.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.DetailActivity;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.BitmapUtil;
import com.calnelor.redian.utils.YKUtil;

import java.util.ArrayList;

/**
 * Full-height page for one topic that shows a grid of nine images. initView needs index, total and
 * mTopic; they are kept in the fragment arguments, so an instance the system recreates through the
 * empty constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class StyleTwoFragment extends Fragment {
    /**
     * One-based position of this page; initView reads cur_num_white[index - 1].
     */
    private int index;
    /**
     * Page count; initView reads tot_num_white[total - 2], so it must be at least 2.
     */
    private int total;
    /**
     * Ends up holding the topic's own image list; grid cells take entries 0 to 8.
     */
    private ArrayList<YKImage> mImageList;
    private View mView;
    private YKTopic mTopic;
    private ImageView mCurPage;
    private ImageView mTotPage;
    private ImageView mSplitLine;
    /**
     * Only given a minimum height; the pictures go into mImageA to mImageI.
     */
    private ImageView mImageView;
    private TextView mZhuan;
    private TextView mRead;
    private TextView mCollect;
    private TextView mTitle;
    private TextView mAuthor;
    private TextView mTopOval;
    private TextView mTop;
    /**
     * Grid cells in order a to i, filled from image list entries 0 to 8.
     */
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
    private ImageView mImageD;
    private ImageView mImageE;
    private ImageView mImageF;
    private ImageView mImageG;
    private ImageView mImageH;
    private ImageView mImageI;


    public StyleTwoFragment() {

    }

    /**
     * Keys written by pageArgs must be the ones onCreateView reads: index, topic and total.
     */
    @SuppressLint("ValidFragment")
    public StyleTwoFragment(int index, YKTopic topic, int total) {
        super();
        setArguments(StyleOneFragment.pageArgs(index, topic, total));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The topic comes back as a Serializable and is cast to YKTopic.
        index = getArguments().getInt("index");
        mTopic = (YKTopic) getArguments().getSerializable("topic");
        total = getArguments().getInt("total");
        // Inflated with a null parent, so the container argument is not used.
        View contentView = View.inflate(getActivity(),
                R.layout.style_two_fragment, null);
        // isVisible() is false here because the fragment's view has not been returned yet.
        System.out.println("recommendation stylefragment isVisible two = " + isVisible());
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        mImageList = new ArrayList<YKImage>();
        mView = contentView.findViewById(R.id.style_two_fragment);
        // setMinHeight, given the activity twice, yields the minimum height for the page root and
        // mImageView.
        mView.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
        mCurPage = (ImageView) contentView.findViewById(R.id.style_two_cur_page);
        mTotPage = (ImageView) contentView.findViewById(R.id.style_two_tot_page);
        mSplitLine = (ImageView) contentView.findViewById(R.id.style_two_split_line);
        mSplitLine.setBackgroundResource(R.drawable.page_line_white);
        // For page 2 of 4 this picks cur_num_white[1] and tot_num_white[2].
        mCurPage.setBackgroundResource(BitmapUtil.cur_num_white[index - 1]);
        mTotPage.setBackgroundResource(BitmapUtil.tot_num_white[total - 2]);
        mImageView = (ImageView) contentView.findViewById(R.id.style_two_image);
        mImageView.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
        // A tap anywhere on the page root opens DetailActivity with the topic, its ID and its
        // detail URL as extras.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("topic", mTopic);
                intent.putExtra("topic_id", mTopic.getID());
                intent.putExtra("detail_url",mTopic.getmURL());
                startActivity(intent);
            }
        });
        mTopOval = (TextView) contentView.findViewById(R.id.style_two_top_oval);
        mTop = (TextView) contentView.findViewById(R.id.style_two_top_text);
        mTitle = (TextView) contentView.findViewById(R.id.style_two_title);
        mAuthor = (TextView) contentView.findViewById(R.id.style_two_author);
        mZhuan = (TextView) contentView.findViewById(R.id.style_two_zhuanfa_text);
        mCollect = (TextView) contentView.findViewById(R.id.style_two_collect_text);
        mRead = (TextView) contentView.findViewById(R.id.style_two_read_text);
        // An empty category name leaves both the label and the oval background as the layout
        // defines them.
        String type = mTopic.getmCategory().getmName();
        if (!TextUtils.isEmpty(type)) {
            mTop.setText(type);
            AppUtil.setOvalBg(type, mTopOval);
        }
        // Title and author are set only when non-empty; the author gets a "by " prefix.
        if (!TextUtils.isEmpty(mTopic.getmTitle())) {
            mTitle.setText(mTopic.getmTitle());
        }
        if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
            mAuthor.setText("by " + mTopic.getMuser().getName());
        }

        // The counts are always shown, turned into text by concatenation, so 7 becomes "7".
        mZhuan.setText(""+mTopic.getmShareCount());
        mCollect.setText("" + mTopic.getmLikeCount());
        mRead.setText("" + mTopic.getmReadCount());

        // The list created at the top of initView is replaced by the topic's list here.
        mImageList = mTopic.getmImages();
        // The grid is filled only for a non-null, non-empty list; once inside, positions 0 through
        // 8 are read, so the topic needs at least nine images.
        if (mImageList != null && mImageList.size() > 0) {
            // Each cell is looked up and passed straight to setImage, which fills it when its
            // download arrives.
            mImageA = (ImageView) contentView.findViewById(R.id.style_two_image_a);
            setImage(mImageList.get(0).getmURL(), mImageA);
            mImageB = (ImageView) contentView.findViewById(R.id.style_two_image_b);
            setImage(mImageList.get(1).getmURL(), mImageB);
            mImageC = (ImageView) contentView.findViewById(R.id.style_two_image_c);
            setImage(mImageList.get(2).getmURL(), mImageC);
            mImageD = (ImageView) contentView.findViewById(R.id.style_two_image_d);
            setImage(mImageList.get(3).getmURL(), mImageD);
            mImageE = (ImageView) contentView.findViewById(R.id.style_two_image_e);
            setImage(mImageList.get(4).getmURL(), mImageE);
            mImageF = (ImageView) contentView.findViewById(R.id.style_two_image_f);
            setImage(mImageList.get(5).getmURL(), mImageF);
            mImageG = (ImageView) contentView.findViewById(R.id.style_two_image_g);
            setImage(mImageList.get(6).getmURL(), mImageG);
            mImageH = (ImageView) contentView.findViewById(R.id.style_two_image_h);
            setImage(mImageList.get(7).getmURL(), mImageH);
            mImageI = (ImageView) contentView.findViewById(R.id.style_two_image_i);
            // After the last cell, the topic ID is appended to the tracking query and reported
            // once for each view creation.
            setImage(mImageList.get(8).getmURL(), mImageI);
        }

        // track
        TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/topicshown?topicid=" + mTopic.getID());
    }

    /**
     * Called once per grid cell; imageView is final so each callback writes into the cell it was
     * created for.
     */
    private void setImage(String url, final ImageView imageView) {
        YKImageManager.getInstance().requestImage(url, new Callback() {
            @Override
            public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
                // Null and GIF results leave the cell unchanged; any other result is treated as a
                // YKMemoryImage and its bitmap is shown.
                if (bitmap == null || bitmap.isGif()) {
                } else {
                    YKMemoryImage image = (YKMemoryImage) bitmap;
                    Bitmap mbitmap = image.getBitmap();
                    imageView.setImageBitmap(mbitmap);
                }

            }
        });
    }
}
