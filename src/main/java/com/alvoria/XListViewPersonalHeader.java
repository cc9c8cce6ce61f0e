/*
 * Fills a user's cover header in two stages. setData shows the topic user's name and asks
 * YKPersonalMediaManager for the full info; showInfo then writes the name and introduction and
 * requests the avatar and cover pictures. Each answer carries the mRequestCount value of its
 * request and is dropped if the count has moved on, which both setData and releaseData cause. Late
 * answers therefore never overwrite newer data or a released header.
 */
package com.alvoria;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKPersonalInfo;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.data.YKUser;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.MultiMediaType;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.managers.YKPeosonalInfoCallback;
import com.calnelor.redian.model.managers.YKPersonalMediaManager;

/**
 * Cover header of the media user screens: cover picture, avatar, name and introduction of the
 * topic's user. The name comes from the topic at once; the rest from the user's info request.
 */
public class XListViewPersonalHeader extends XListViewCoverHeader {

	private ImageView mCoverImage;
	private ImageView mUserImage;
	private TextView mNameText;
	private TextView mIntroductionText;

	/**
	 * Counts setData and releaseData calls, so only the answers to the latest request are shown.
	 */
	private int mRequestCount;

	public XListViewPersonalHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.personal_meida_header_view, this, false);
		addView(root);
		mCoverImage = (ImageView) root.findViewById(R.id.personal_cover_image);
		View coverContent = root.findViewById(R.id.personal_cover_content);
		mUserImage = (ImageView) root.findViewById(R.id.personal_activity_user_img);
		mNameText = (TextView) root.findViewById(R.id.personal_activity_user_name);
		mIntroductionText = (TextView) root.findViewById(R.id.personal_activity_user_intrduction);
		// The default avatar shows until a picture arrives, and releaseData restores it.
		mUserImage.setImageResource(R.drawable.default_user_head);
		init(context, root, coverContent, mCoverImage);
	}

	/**
	 * Shows the topic's user and asks for the user's info (cover, avatar, introduction).
	 */
	public void setData(YKTopic topic) {
		// A null topic or user changes nothing and starts no request, so pending answers for the
		// previous topic still apply.
		if (topic == null || topic.getMuser() == null) {
			return;
		}
		YKUser user = topic.getMuser();
		// An empty name keeps whatever name was shown before.
		if (!TextUtils.isEmpty(user.getName())) {
			mNameText.setText(user.getName());
		}
		// Pre-increment, so the first request is 1. Example: setData gives 1, a second setData
		// gives 2, and the first answer then sees 1 != 2 and is dropped.
		final int request = ++mRequestCount;
		YKPersonalMediaManager.getInstnace().requestMediaInfo(user.getmId(), new YKPeosonalInfoCallback() {

			@Override
			public void callback(YKResult result, YKPersonalInfo info) {
				// a newer request or releaseData came in between
				if (request != mRequestCount) {
					return;
				}
				// A failed or empty result leaves only the name shown; pictures from a previous
				// user stay until replaced or released.
				if (result != null && result.isSucceeded() && info != null) {
					showInfo(info);
				}
			}
		});
	}

	private void showInfo(YKPersonalInfo info) {
		if (!TextUtils.isEmpty(info.getmName())) {
			mNameText.setText(info.getmName());
		}
		// The introduction is always replaced, even by an empty or null description.
		mIntroductionText.setText(info.getmDesc());

		// Reads the current count without incrementing, so the picture requests belong to the same
		// request as the info that started them.
		final int request = mRequestCount;
		String headUrl = info.getmAvatar() == null ? null : info.getmAvatar().getmHeadUrl();
		if (!TextUtils.isEmpty(headUrl)) {
			YKImageManager.getInstance().requestImage(headUrl, true, new Callback() {

				@Override
				public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
					if (request != mRequestCount) {
						return;
					}
					Bitmap img = getBitmap(bitmap);
					if (img != null) {
						mUserImage.setImageBitmap(img);
					} else {
						// A failed or non-image avatar answer falls back to the default head,
						// while a failed cover answer leaves the cover as it was.
						mUserImage.setImageResource(R.drawable.default_user_head);
					}
				}
			});
		}
		String coverUrl = info.getmCover() == null ? null : info.getmCover().getmUrl();
		if (!TextUtils.isEmpty(coverUrl)) {
			YKImageManager.getInstance().requestImage(coverUrl, new Callback() {

				@Override
				public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
					if (request != mRequestCount) {
						return;
					}
					Bitmap img = getBitmap(bitmap);
					if (img != null) {
						mCoverImage.setImageBitmap(img);
					}
				}
			});
		}
	}

	/**
	 * The still picture of an image answer; null for GIFs, failures and recycled bitmaps.
	 */
	private Bitmap getBitmap(YKMultiMediaObject object) {
		if (object == null || object.getType() != MultiMediaType.IMAGE) {
			return null;
		}
		// Only IMAGE answers reach the cast, which treats them as YKMemoryImage.
		Bitmap img = ((YKMemoryImage) object).getBitmap();
		// Recycled bitmaps cannot be drawn, so they count as missing.
		if (img == null || img.isRecycled()) {
			return null;
		}
		return img;
	}

	/**
	 * Drops the pictures; answers still on the way are ignored.
	 */
	public void releaseData() {
		// Bumping the count makes every pending info, avatar and cover answer fail its check.
		mRequestCount++;
		mCoverImage.setImageDrawable(null);
		mUserImage.setImageResource(R.drawable.default_user_head);
	}
}
