/*
 * Shows one topic over a scalable picture. setData fills the author and title at once, takes the
 * big picture's URL or else the thumbnail's, and requests it from YKImageManager. An answer is
 * applied only if mUrl still names its URL, so a later setData or releaseData turns older answers
 * into no-ops. The list reaches the picture through getXListViewScaleImageView to stretch it while
 * pulling.
 */
package com.alvoria;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.MultiMediaType;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;

/**
 * Header of the drawer home's recommendation list: topic 0 as a big picture, which the list
 * stretches on a pull (getXListViewScaleImageView), with its author and title over it.
 */
public class XListViewJingScaleHeader extends LinearLayout {

	private XListViewScaleImageView mImage;
	private TextView mAuthorText;
	private TextView mTitleText;
	/** The picture last asked for; older answers are dropped. */
	private String mUrl;

	public XListViewJingScaleHeader(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.jing_scale_header_view, this, false);
		addView(root);
		mImage = (XListViewScaleImageView) root.findViewById(R.id.jing_scale_image);
		mAuthorText = (TextView) root.findViewById(R.id.jing_scale_author);
		mTitleText = (TextView) root.findViewById(R.id.jing_scale_title);
		// sizes the picture until the topic's own arrives
		mImage.setImageId(R.drawable.new_default_list_bg);
	}

	public XListViewScaleImageView getXListViewScaleImageView() {
		return mImage;
	}

	/**
	 * Shows the topic: author, title and its big picture (the thumbnail when it has none). The
	 * list's adapter is not needed here.
	 */
	public void setData(YKTopic topic, BaseAdapter adapter) {
		// A topic with no user, or an empty name, gets a fixed fallback author name.
		String name = topic.getMuser() == null ? null : topic.getMuser().getName();
		mAuthorText.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		mTitleText.setText(topic.getmTitle());
		String url = topic.getmBigpic() == null ? null : topic.getmBigpic().getmUrl();
		// The thumbnail is used only when the big picture's URL is empty or missing, and only if a
		// thumbnail object exists.
		if (TextUtils.isEmpty(url) && topic.getmThumbnail() != null) {
			url = topic.getmThumbnail().getmURL();
		}
		// Stored even when empty, so a topic without a picture also voids a pending answer for the
		// previous topic; the previous picture stays on screen.
		mUrl = url;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String requested = url;
		YKImageManager.getInstance().requestImage(url, new Callback() {

			@Override
			public void callback(YKImageTask task, YKMultiMediaObject object) {
				// Null answers and non-IMAGE types are ignored and leave the current picture.
				if (requested.equals(mUrl) && object != null && object.getType() == MultiMediaType.IMAGE) {
					mImage.setImageBitMap(((YKMemoryImage) object).getBitmap());
				}
			}
		});
	}

	/** A read topic's title turns grey, as the rows' titles do. */
	public void updateIsRead(boolean isRead) {
		mTitleText.setTextColor(isRead ? 0xffc7c7c7 : 0xffffffff);
	}

	public void releaseData() {
		// Clearing mUrl makes any answer still on the way fail the check in setData's callback.
		mUrl = null;
		mImage.releaseData();
	}
}
