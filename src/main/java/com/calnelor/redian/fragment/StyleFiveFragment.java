/*
 * Shows one recommended topic as a pager page with its first image, category, title, subtitle,
 * author and share, like and read counts, and opens DetailActivity when tapped. onCreateView reads
 * index, topic and total back from the arguments Bundle and hands the inflated view to initView,
 * which fills it in one pass. The topic is checked for null: with no topic, only the page numerals
 * and split line are set.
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

/**
 * One topic page with black page numerals. Index, topic and total are kept in the fragment
 * arguments, so an instance the system recreates through the no-argument constructor gets them
 * back.
 */
@SuppressLint("ValidFragment")
public class StyleFiveFragment extends Fragment {
	private int index;
	private int total;
	private ImageView mSplitLine,mCurPage,mTotPage;
	private YKTopic mTopic;
	private ImageView mImageView;
	private TextView mTopOval,mTop,mTitle,mContent,mAuthor,mZhuan,mCollect,mRead;
	
	private View mView;
	public StyleFiveFragment(){}
	
	/**
	 * Builds the arguments through StyleOneFragment.pageArgs, so the keys match the reads in
	 * onCreateView.
	 */
	public StyleFiveFragment(int i,YKTopic topic,int tot) {
		setArguments(StyleOneFragment.pageArgs(i, topic, tot));
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields are restored from the arguments each time the view is created, not kept from the
		// constructor.
		index = getArguments().getInt("index");
		mTopic = (YKTopic) getArguments().getSerializable("topic");
		total = getArguments().getInt("total");
		View contentView = View.inflate(getActivity(), R.layout.style_five_fragment, null);
		System.out.println("recommendation stylefragment isVisible five = "+ isVisible());
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		mView = contentView.findViewById(R.id.style_five_fragment);
		mCurPage = (ImageView)contentView.findViewById(R.id.style_five_cur_page);
		mTotPage = (ImageView)contentView.findViewById(R.id.style_five_tot_page);
		mSplitLine = (ImageView)contentView.findViewById(R.id.style_five_split_line);
		mSplitLine.setBackgroundResource(R.drawable.page_line_black);
		// Numeral drawables are picked by offset, index - 1 for the current page and total - 2 for
		// the total. Example: index 3 and total 7 read cur_num_black[2] and tot_num_black[5].
		mCurPage.setBackgroundResource(BitmapUtil.cur_num_black[index - 1]);
		mTotPage.setBackgroundResource(BitmapUtil.tot_num_black[total - 2]);
		mImageView = (ImageView)contentView.findViewById(R.id.style_five_image);
		if (mTopic != null) {
			// The topic needs at least one image, and only the first image's URL is requested.
			final String url = mTopic.getmImages().get(0).getmURL();
			YKImageManager.getInstance().requestImage(url, new Callback() {
				@Override
				public void callback(YKImageTask task, YKMultiMediaObject bitmap){
					// Null and GIF results are ignored. Any other result is cast to YKMemoryImage
					// and its bitmap is drawn when the callback runs.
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
					// The detail screen receives the whole topic plus its ID and detail URL as
					// separate extras.
					intent.putExtra("topic", mTopic);
					intent.putExtra("topic_id",mTopic.getID());
					intent.putExtra("detail_url", mTopic.getmURL());
					startActivity(intent);
				}
			});
			mTopOval = (TextView)contentView.findViewById(R.id.style_five_top_oval);
			mTop = (TextView)contentView.findViewById(R.id.style_five_top_text);
			mTitle = (TextView)contentView.findViewById(R.id.style_five_title);
			mContent = (TextView)contentView.findViewById(R.id.style_five_content);
			mAuthor = (TextView)contentView.findViewById(R.id.style_five_author);
			mZhuan = (TextView)contentView.findViewById(R.id.style_five_zhuanfa_text);
			mCollect = (TextView)contentView.findViewById(R.id.style_five_collect_text);
			mRead = (TextView)contentView.findViewById(R.id.style_five_read_text);
			// The category label and its oval background are set only for a non-empty name. The
			// category and the user read below must be non-null.
			String type = mTopic.getmCategory().getmName();
			if (!TextUtils.isEmpty(type)) {
				mTop.setText(type);
				AppUtil.setOvalBg(type, mTopOval);
			}
			if (!TextUtils.isEmpty(mTopic.getmTitle())) {
				mTitle.setText(mTopic.getmTitle());
			}
			if (!TextUtils.isEmpty(mTopic.getMsub_title())) {
				mContent.setText(mTopic.getMsub_title());
			}
			if (!TextUtils.isEmpty(mTopic.getMuser().getName())) {
				mAuthor.setText("by "+ mTopic.getMuser().getName());
			}
			// The counts are always set, turned into text by string concatenation.
			mZhuan.setText(""+mTopic.getmShareCount());
			mCollect.setText(""+mTopic.getmLikeCount());
			mRead.setText(""+mTopic.getmReadCount());
			// A topic-shown track with the topic ID is added every time this view is built, so a
			// page that is re-created records again.
			TrackManager.getInstance().addTrack("http://m.portal.example/jinriredian/topicshown?topicid=" + mTopic.getID());
		}
	}
}
