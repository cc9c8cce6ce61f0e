/*
 * Displays one remote image or animated GIF in a full-size GifView, with a small tag icon pinned
 * to the bottom-right corner that marks GIF or video content. setUrl first shows a shared default
 * image, then asks YKImageManager for the URL. The download callback only draws the result if that
 * URL is still the latest one set on this view. setMultiMedia picks the drawing call from the
 * media object's type, and setMediaType separately controls the tag icon.
 */
package com.calnelor.redian.model.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvonex.GifView;
import com.calnelor.fmyoudian.R;

@SuppressLint("NewApi")
public class YKMultiMediaView extends FrameLayout{
	
	private static final String TAG = "YKMultiMediaView";
	
	private GifView mGifView;
	private ImageView mTagView;
	private Context mContext;
	
	private YKMediaType mMediaType;
	
	/**
	 * Static, so every instance shares one placeholder; it is decoded from the resource on the
	 * first setDefaultImage call and reused after that.
	 */
	private static YKMemoryImage mDefaultImage = null;
	/**
	 * The most recent URL passed to setUrl, or null; download callbacks compare their own URL
	 * against it to detect stale responses.
	 */
	private String mUrl;
	
	private void setMultiMedia(YKMultiMediaObject object){
		setMultiMedia(object,true);
		}
	
	/**
	 * Casts by the reported type: GIF objects are handed to the GifView as frames with the play
	 * flag, and anything else is treated as a YKMemoryImage holding a single bitmap. A null object
	 * leaves the current content unchanged.
	 */
	private void setMultiMedia(YKMultiMediaObject object,boolean isPlay){
		
		if(object == null){
			return;
		}
		
		MultiMediaType type = object.getType();
		if(type == MultiMediaType.GIF){
			YKGifObject gifObj = (YKGifObject)object;
			mGifView.setBitmapForBitmapArray(gifObj,isPlay);
		}else{
			YKMemoryImage image = (YKMemoryImage)object;
			Bitmap bitmap = image.getBitmap();
			// A missing or recycled bitmap is skipped, so the view keeps whatever it was showing,
			// usually the default image.
			if(bitmap != null && !bitmap.isRecycled()){
				mGifView.setImg(bitmap);
			}
		}
	}
	public void setUrl(final String imgUrl){
		setUrl(imgUrl, true);
	}
	/**
	 * Shows the placeholder at once, then starts an asynchronous request whose callback fills in
	 * the real media. For example, with isPlay false and a URL ending in ".gif", no request is
	 * made and the placeholder stays.
	 */
	public void setUrl(final String imgUrl,final boolean isPlay){
		
		Log.d(TAG, this+ "set url[" + imgUrl + "]");
		
		// Runs before mUrl is updated and before any early return, so the previous picture is
		// cleared even for a null URL or a skipped GIF.
		setDefaultImage();
		mUrl = imgUrl;
		if(imgUrl == null)
			return;
		if(!isPlay && imgUrl.endsWith(".gif"))
			return;
		
		YKImageManager.getInstance().requestImage(imgUrl, new Callback() {
			
			@Override
			public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
				Log.d(TAG, this+ "download callback for url[" + imgUrl + "]  media object = " + bitmap);
				mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// If setUrl was called again with a different URL before this download finished,
				// both branches are skipped, so an older response cannot overwrite newer content.
				// A failed download for the current URL falls back to the placeholder.
				if (bitmap != null && imgUrl.equals(mUrl)) {
					setMultiMedia(bitmap,isPlay);
				}else if(imgUrl.equals(mUrl)){
					setDefaultImage();
				}
			}
		});
	}
	
	/**
	 * Also resets scale type and background color, because a downloaded image may have changed how
	 * the GifView is drawn.
	 */
	private void setDefaultImage(){
		if(mDefaultImage == null){
			mDefaultImage = new YKMemoryImage();
			mDefaultImage.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.new_default_list_bg));
		}
		mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mGifView.setBackgroundColor(mContext.getResources().getColor(R.color.color_default_image_background));
		setMultiMedia(mDefaultImage);
	}
	
	/**
	 * PICTURE and any other value, including null, hide the tag icon with GONE.
	 */
	public void setMediaType(YKMediaType type){
		mMediaType = type;
		if(mMediaType == YKMediaType.GIF){
			mTagView.setVisibility(VISIBLE);
			mTagView.setImageResource(R.drawable.tag_gif);
		}else if(mMediaType == YKMediaType.VIDEO){
			mTagView.setVisibility(VISIBLE);
			mTagView.setImageResource(R.drawable.tag_video);
		}else{
			mTagView.setVisibility(GONE);
		}
	}

	public YKMultiMediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public YKMultiMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public YKMultiMediaView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The GifView is added before the tag view, so the tag is drawn on top of the image in the
	 * FrameLayout.
	 */
	private void init(Context context){
		mContext = context;
		
		mGifView = new GifView(context);
		mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mGifView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mGifView);
		
		mTagView = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only the right and bottom margins are set, keeping the tag 5 pixels in from the
		// bottom-right corner.
		params.setMargins(0, 0, 5, 5);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mTagView.setLayoutParams(params);
		addView(mTagView);
		
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
	
	public static enum YKMediaType{
		PICTURE,
		GIF,
		VIDEO
	}

}
