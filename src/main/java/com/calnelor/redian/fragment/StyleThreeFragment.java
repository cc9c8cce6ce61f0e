/*
 * Builds a full-height page for one topic: onCreateView reads index, topic and total back from the
 * fragment arguments, inflates the layout and passes it to initView. initView sets the page-number
 * drawables and requests the topic's first image through YKImageManager, which fills mImageView
 * when it arrives. It also fills category, title, author, subtitle and share, like and read
 * counts. Finally it makes the whole page open DetailActivity for the topic and sends a shown
 * event to TrackManager.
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

/**
 * Full-height page for one topic that shows a single cover image. initView needs index, total and
 * mTopic; they are kept in the fragment arguments, so an instance the system recreates through the
 * empty constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class StyleThreeFragment extends Fragment {

    /**
     * One-based position of this page; initView reads cur_num_white[index - 1].
     */
    private int index;
    /**
     * Page count; initView reads tot_num_white[total - 2], so it must be at least 2.
     */
    private int total;
    private View mView;
    private YKTopic mTopic;
    /**
     * Only given a minimum height here; the downloaded picture goes into mImageView.
     */
    private ImageView mCoverImage;
    private ImageView mCurPage;
    private ImageView mTotPage;
    private ImageView mSplitLine;
    private ImageView mImageView;
    private TextView mZhuan;
    private TextView mRead;
    private TextView mCollect;
    private TextView mTitle;
    private TextView mContent;
    private TextView mAuthorA;
    private TextView mTopOval;
    private TextView mTop;


    public StyleThreeFragment() {

    }

    /**
     * Keys written by pageArgs must be the ones onCreateView reads: index, topic and total.
     */
    @SuppressLint("ValidFragment")
    public StyleThreeFragment(int index, YKTopic topic, int total) {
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
        // Inflated with a null parent, so the container argument is not used and the root's XML
        // layout params are not applied against it.
        View contentView = View.inflate(getActivity(),
                R.layout.style_three_fragment, null);
        // isVisible() is false at this point because the fragment's view has not been returned
        // yet.
        System.out.println("recommendation stylefragment isVisible three = " + isVisible());
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        mView = contentView.findViewById(R.id.style_three_fragment);
        // setMinHeight, given the activity twice, yields the minimum height shared by the page
        // root and both image views.
        mView.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
        mCoverImage = (ImageView) contentView.findViewById(R.id.style_three_cover_image);
        mCoverImage.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
        mCurPage = (ImageView) contentView.findViewById(R.id.style_three_cur_page);
        mTotPage = (ImageView) contentView.findViewById(R.id.style_three_tot_page);
        mSplitLine = (ImageView) contentView.findViewById(R.id.style_three_split_line);
        mSplitLine.setBackgroundResource(R.drawable.page_line_white);
        // For page 3 of 5 this picks cur_num_white[2] and tot_num_white[3].
        mCurPage.setBackgroundResource(BitmapUtil.cur_num_white[index - 1]);
        mTotPage.setBackgroundResource(BitmapUtil.tot_num_white[total - 2]);
        mImageView = (ImageView) contentView.findViewById(R.id.style_three_image);
        mImageView.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
        // Only the first image is used, so the topic's image list needs at least one entry.
        String url = mTopic.getmImages().get(0).getmURL();
        // The callback may run after initView returns and writes into mImageView.
        YKImageManager.getInstance().requestImage(url, new Callback() {
            @Override
            public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
                // Null and GIF results leave the view unchanged; any other result is treated as a
                // YKMemoryImage and its bitmap is shown.
                if (bitmap == null || bitmap.isGif()) {
                } else {
                    YKMemoryImage image = (YKMemoryImage) bitmap;
                    Bitmap mbitmap = image.getBitmap();
                    mImageView.setImageBitmap(mbitmap);
                }

            }
        });
        // A tap anywhere on the page root opens DetailActivity with the whole topic plus its ID
        // and detail URL as separate extras.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("topic", mTopic);
                intent.putExtra("topic_id", mTopic.getID());
                intent.putExtra("detail_url", mTopic.getmURL());
                startActivity(intent);
            }
        });
        mTopOval = (TextView) contentView.findViewById(R.id.style_three_top_oval);
        mTop = (TextView) contentView.findViewById(R.id.style_three_top_text);
        mTitle = (TextView) contentView.findViewById(R.id.style_three_title_text);
        mContent = (TextView) contentView.findViewById(R.id.style_three_content_text);
        mAuthorA = (TextView) contentView.findViewById(R.id.style_three_authora_text);
        mZhuan = (TextView) contentView.findViewById(R.id.style_three_zhuanfa_text);
        mCollect = (TextView) contentView.findViewById(R.id.style_three_collect_text);
        mRead = (TextView) contentView.findViewById(R.id.style_three_read_text);
        // The category name sets both the label and, through AppUtil.setOvalBg, the oval's
        // background; an empty name leaves both as the layout defines them.
        String type = mTopic.getmCategory().getmName();
        if (!TextUtils.isEmpty(type)) {
            mTop.setText(type);
            AppUtil.setOvalBg(type, mTopOval);
        }
        // Title, author and subtitle are set only when non-empty, otherwise the layout's own text
        // stays; the author gets a "by " prefix.
        if (!TextUtils.isEmpty(mTopic.getmTitle())) {
            mTitle.setText(mTopic.getmTitle());
        }
        if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
            mAuthorA.setText("by " + mTopic.getMuser().getName());
        }
        if (!TextUtils.isEmpty(mTopic.getMsub_title())) {
            mContent.setText(mTopic.getMsub_title());
        }

        // The counts are always shown, turned into text by concatenation, so 12 becomes "12".
        mZhuan.setText(""+mTopic.getmShareCount());
        mCollect.setText("" + mTopic.getmLikeCount());
        // After this, the topic ID is appended to the tracking query and reported once for each
        // view creation.
        mRead.setText("" + mTopic.getmReadCount());

        // track
        TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/topicshown?topicid=" + mTopic.getID());
    }
}
