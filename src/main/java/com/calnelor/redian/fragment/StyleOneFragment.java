/*
 * Builds one recommended topic page with a cover area, and also supplies pageArgs, the argument
 * Bundle that StyleFourFragment and StyleFiveFragment use as well. onCreateView reads index, topic
 * and total back from that Bundle, then initView fills the views in order. The order is page
 * numerals, the cover's minimum height, the first image loaded through YKImageManager, then
 * category, title, author and counts. A click handler opens DetailActivity and a shown track is
 * recorded.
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
 * One topic page with white page numerals over a cover image. A topic is required: every step
 * below reads it. Index, topic and total are kept in the fragment arguments, so an instance the
 * system recreates through the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class StyleOneFragment extends Fragment {
	private int index;
	private int total;
	private ImageView mSplitLine,mCurPage,mTotPage;
	private ImageView mImageView;
	private ImageView mCoverBg;
	private YKTopic mTopic;
	private TextView mTopOval,mTop,mTitle,mAuthor,mZhuan,mCollect,mRead;
	private View mView;
	public StyleOneFragment(){
		
	}
	
	public StyleOneFragment(int i,YKTopic topic,int tot) {
		setArguments(pageArgs(i, topic, tot));
	}

	/** The arguments of a topic page of any style, read back in its onCreateView. */
	static Bundle pageArgs(int index, YKTopic topic, int total) {
		// The keys index, topic and total must match the getInt and getSerializable reads in each
		// page's onCreateView. The topic goes in as Serializable so it can be saved with the
		// fragment's state.
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putSerializable("topic", topic);
		args.putInt("total", total);
		return args;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Values come from the arguments on every view creation, so a re-created instance reads
		// the same page data.
		index = getArguments().getInt("index");
		mTopic = (YKTopic) getArguments().getSerializable("topic");
		total = getArguments().getInt("total");
		View contentView = View.inflate(getActivity(), R.layout.style_one_fragment, null);
		System.out.println("recommendation stylefragment isVisible one = "+ isVisible());
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		mView = contentView.findViewById(R.id.style_one_fragment);
		mCoverBg = (ImageView)contentView.findViewById(R.id.style_one_cover_image);
		// The cover gets the minimum height from YKUtil.setMinHeight, so it does not depend on the
		// loaded image.
		mCoverBg.setMinimumHeight(YKUtil.setMinHeight(getActivity(),getActivity()));
		mCurPage = (ImageView)contentView.findViewById(R.id.style_one_cur_page);
		mTotPage = (ImageView)contentView.findViewById(R.id.style_one_tot_page);
		mSplitLine = (ImageView)contentView.findViewById(R.id.style_one_split_line);
		mSplitLine.setBackgroundResource(R.drawable.page_line_white);
		// Numerals are looked up by offset, index - 1 and total - 2. Example: index 4 and total 6
		// read cur_num_white[3] and tot_num_white[4].
		mCurPage.setBackgroundResource(BitmapUtil.cur_num_white[index - 1]);
		mTotPage.setBackgroundResource(BitmapUtil.tot_num_white[total - 2]);
		mImageView = (ImageView)contentView.findViewById(R.id.style_one_image);
		// Only the first image is used, so the topic's image list needs at least one entry.
		final String url = mTopic.getmImages().get(0).getmURL();
		System.out.println("style one image url = " + mTopic.getmImages().get(0).getmURL());
		System.out.println("style one image height = " + mTopic.getmImages().get(0).getMheight());
		YKImageManager.getInstance().requestImage(url, new Callback() {
			@Override
			public void callback(YKImageTask task, YKMultiMediaObject bitmap){
				// Results that are null or GIF are skipped, and the rest are cast to YKMemoryImage
				// and shown.
				if (bitmap == null||bitmap.isGif()) {
					return;
				}
				YKMemoryImage image = (YKMemoryImage) bitmap;
				Bitmap mbitmap = image.getBitmap();
				mImageView.setImageBitmap(mbitmap);
			}

		});
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				// The topic, its ID and its detail URL are passed as three extras to
				// DetailActivity.
				intent.putExtra("topic", mTopic);
				intent.putExtra("topic_id",mTopic.getID());
				intent.putExtra("detail_url", mTopic.getmURL());
				startActivity(intent);
			}
		});
		mTopOval = (TextView)contentView.findViewById(R.id.style_one_top_oval);
		mTop = (TextView)contentView.findViewById(R.id.style_one_top_text);
		mTitle = (TextView)contentView.findViewById(R.id.style_one_title);
		mAuthor = (TextView)contentView.findViewById(R.id.style_one_author);
		mZhuan = (TextView)contentView.findViewById(R.id.style_one_zhuanfa_text);
		mCollect = (TextView)contentView.findViewById(R.id.style_one_collect_text);
		mRead = (TextView)contentView.findViewById(R.id.style_one_read_text);
		// The label and oval are set only for a non-empty category name. The category itself must
		// be non-null.
		String type = mTopic.getmCategory().getmName();
		if (!TextUtils.isEmpty(type)) {
			mTop.setText(type);
			AppUtil.setOvalBg(type, mTopOval);
		}
		if (!TextUtils.isEmpty(mTopic.getmTitle())) {
			mTitle.setText(mTopic.getmTitle());
		}
		// The author shows as "by " plus the name and is skipped for an empty name. getMuser must
		// return an object.
		if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
			mAuthor.setText("by "+ mTopic.getMuser().getName());
		}
		// Share, like and read counts are always written, converted to text by concatenation.
		mZhuan.setText(""+mTopic.getmShareCount());
		mCollect.setText(""+mTopic.getmLikeCount());
		mRead.setText(""+mTopic.getmReadCount());
		// Every build of this view adds one topic-shown track with the topic ID.
		TrackManager.getInstance().addTrack("http://m.portal.example/jinriredian/topicshown?topicid=" + mTopic.getID());
	}
}
