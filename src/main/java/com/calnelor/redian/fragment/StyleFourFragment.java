/*
 * Renders one recommended topic as a pager page with its first image, category, title, author and
 * share, like and read counts, and opens DetailActivity on a tap. onCreateView restores index,
 * topic and total from the arguments and passes the inflated view to initView, which sets
 * everything in one pass. The page container and the image both get a minimum height from
 * YKUtil.setMinHeight.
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
 * One topic page with white page numerals. A topic is required: every step below reads it. Index,
 * topic and total are kept in the fragment arguments, so an instance the system recreates through
 * the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class StyleFourFragment extends Fragment {
	private int index;
	private int total;
	private ImageView mSplitLine,mCurPage,mTotPage;
	private ImageView mImageView;
	private YKTopic mTopic;
	private TextView mTopOval,mTop,mTitle,mAuthor,mZhuan,mCollect,mRead;


	private View mView;

	public StyleFourFragment(){}
	/**
	 * The argument keys come from StyleOneFragment.pageArgs and must match the reads in
	 * onCreateView.
	 */
	public StyleFourFragment(int i,YKTopic topic,int tot) {
		setArguments(StyleOneFragment.pageArgs(i, topic, tot));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each view creation reloads the fields from the arguments Bundle.
		index = getArguments().getInt("index");
		mTopic = (YKTopic) getArguments().getSerializable("topic");
		total = getArguments().getInt("total");
		View contentView = View.inflate(getActivity(), R.layout.style_four_fragment, null);
		System.out.println("recommendation stylefragment isVisible four = "+ isVisible());
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		mView = contentView.findViewById(R.id.style_four_fragment);
		// The same minimum height is applied again to the image below, so the page keeps that
		// height before the bitmap arrives.
		mView.setMinimumHeight(YKUtil.setMinHeight(getActivity(),getActivity()));
		mCurPage = (ImageView)contentView.findViewById(R.id.style_four_cur_page);
		mTotPage = (ImageView)contentView.findViewById(R.id.style_four_tot_page);
		mSplitLine = (ImageView)contentView.findViewById(R.id.style_four_split_line);
		mSplitLine.setBackgroundResource(R.drawable.page_line_white);
		// The current numeral uses index - 1 and the total uses total - 2. Example: index 2 and
		// total 5 read cur_num_white[1] and tot_num_white[3].
		mCurPage.setBackgroundResource(BitmapUtil.cur_num_white[index - 1]);
		mTotPage.setBackgroundResource(BitmapUtil.tot_num_white[total - 2]);
		mImageView = (ImageView)contentView.findViewById(R.id.style_four_image);
		mImageView.setMinimumHeight(YKUtil.setMinHeight(getActivity(),getActivity()));
		// The first image of the topic supplies the URL, so the image list must not be empty.
		final String url = mTopic.getmImages().get(0).getmURL();
		YKImageManager.getInstance().requestImage(url, new Callback() {
			@Override
			public void callback(YKImageTask task, YKMultiMediaObject bitmap){
				// GIF and null results leave the image empty. Other results are drawn as
				// YKMemoryImage bitmaps.
				if (bitmap == null||bitmap.isGif()) {
					return;
				}
				YKMemoryImage image = (YKMemoryImage) bitmap;
				Bitmap mbitmap = image.getBitmap();
				mImageView.setImageBitmap(mbitmap);
			}

		});
		System.out.println("style four image url = "+mTopic.getmImages().get(0).getmURL());

		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				// DetailActivity gets the topic object, its ID and its detail URL.
				intent.putExtra("topic", mTopic);
				intent.putExtra("topic_id",mTopic.getID());
				intent.putExtra("detail_url", mTopic.getmURL());
				startActivity(intent);
			}
		});
		mTopOval = (TextView)contentView.findViewById(R.id.style_four_top_oval);
		mTop = (TextView)contentView.findViewById(R.id.style_four_top_text);
		mTitle = (TextView)contentView.findViewById(R.id.style_four_title);
		mAuthor = (TextView)contentView.findViewById(R.id.style_four_author);
		mZhuan = (TextView)contentView.findViewById(R.id.style_four_zhuanfa_text);
		mCollect = (TextView)contentView.findViewById(R.id.style_four_collect_text);
		mRead = (TextView)contentView.findViewById(R.id.style_four_read_text);
		// The category name fills the label and picks the oval background only when non-empty.
		String type = mTopic.getmCategory().getmName();
		if (!TextUtils.isEmpty(type)) {
			mTop.setText(type);
			AppUtil.setOvalBg(type, mTopOval);
		}
		if (!TextUtils.isEmpty(mTopic.getmTitle())) {
			mTitle.setText(mTopic.getmTitle());
		}
		// The author line is prefixed with "by " and is skipped for an empty name. The user object
		// must exist.
		if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
			mAuthor.setText("by "+ mTopic.getMuser().getName());
		}
		// The three counts are set unconditionally as text.
		mZhuan.setText(""+mTopic.getmShareCount());
		mCollect.setText(""+mTopic.getmLikeCount());
		mRead.setText(""+mTopic.getmReadCount());
		// Adds a topic-shown track for this topic each time the view is built.
		TrackManager.getInstance().addTrack("http://m.portal.example/jinriredian/topicshown?topicid=" + mTopic.getID());
	}
}
