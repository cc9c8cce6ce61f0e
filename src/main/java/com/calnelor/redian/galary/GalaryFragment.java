/*
 * Shows one image, identified by a URL string, inside GalaryActivity. newInstance puts the URL in
 * the argument Bundle and onCreate reads it back. onCreateView builds the view, and
 * onActivityCreated asks YKImageManager for the image. The callback shows either an animated GIF
 * or a still bitmap, or a default drawable if neither works. The bitmap it shows (the first frame
 * for a GIF) is kept so downloadImage can later write it out as a JPEG, which only works once that
 * callback has run.
 */
package com.calnelor.redian.galary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvonex.GifView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.MultiMediaType;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.utils.YKUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalaryFragment extends Fragment{
	/**
	 * Bundle key: newInstance writes the URL under it and onCreate reads it back.
	 */
	private static final String IMAGE_DATA_EXTRA = "IMAGE_DATA_EXTRA";
	private String imageUrl;
	private GifView imageView ;
	/**
	 * Stays null until the image callback succeeds; for a GIF it holds only frame 0, which is what
	 * downloadImage saves.
	 */
	private Bitmap saveBitmap;

	/**
	 * The URL goes in the arguments Bundle rather than a field, because Android restores arguments
	 * when it recreates the fragment.
	 */
	public static GalaryFragment newInstance(String imageUrl) {
		final GalaryFragment f = new GalaryFragment();

		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, imageUrl becomes an empty string instead of null.
		imageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.galary_image_item, container, false);
		imageView = (GifView) v.findViewById(R.id.image_item);
		imageView.setTag(imageUrl);
		// This cast ties the fragment to GalaryActivity; any other host activity throws
		// ClassCastException.
		final GalaryActivity gactivity = (GalaryActivity) getActivity();
		RelativeLayout containerF = (RelativeLayout) v.findViewById(R.id.container);
		
		// Setting a listener makes the image clickable, so taps on it stop here and never reach
		// the container listener that closes the activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// A tap on the container outside the image closes the whole gallery activity.
		containerF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gactivity.finish();
			}
		});
		return v;
	}
	
	@Override
	public void onDestroy() {
		releaseData();
		super.onDestroy();
	}
	
	private void releaseData(){
		if(saveBitmap != null && !saveBitmap.isRecycled()){
			
		}
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is sent here, after onCreateView has set imageView, because the callback
		// writes straight into it.
		YKImageManager.getInstance().requestImage(imageUrl, new Callback() {

			@Override
			public void callback(YKImageTask task,YKMultiMediaObject bitmap) {
				if(bitmap != null){
					// The GIF branch runs only if the object is also a YKGifObject; otherwise it
					// falls through to the default image. Any non-GIF type is cast to
					// YKMemoryImage.
					if(bitmap.getType() == MultiMediaType.GIF){
						if(bitmap instanceof YKGifObject){
							imageView.setBitmapForBitmapArray((YKGifObject)bitmap,true);
							imageView.startGif();
							YKGifObject gifbitmap = (YKGifObject)bitmap;
							saveBitmap = gifbitmap.getFrame(0);
							return;
						}
					}else{
						YKMemoryImage image = (YKMemoryImage) bitmap;
						
						Bitmap mbitmap = image.getBitmap();
						// A null or recycled bitmap is not shown and falls through to the default
						// image.
						if(mbitmap != null && !mbitmap.isRecycled()){
							imageView.setImageBitmap(mbitmap);
							saveBitmap = mbitmap;
							return;
						}
					}
					
				}
				// Reached when the result is null, a GIF is not a YKGifObject, or the still bitmap
				// is unusable; saveBitmap keeps its earlier value.
				imageView.setImageResource(R.drawable.new_default_list_bg);
			}
		});
	}
	
	//保存图片
	public void downloadImage(){
		// With no image yet, or an empty bitmap, nothing is written and only the failure toast
		// appears.
		if(saveBitmap != null && saveBitmap.getByteCount() > 0){
			File dir = new File(YKUtil.getDownloadImagePath(getActivity()));
			if (!dir.exists()) {
				dir.mkdirs(); // 如果没有该路径，则创建该路径
			}

			// 如果文件存在，则删除该文件
			File saveFile = new File(dir, System.currentTimeMillis() + ".jpeg");
			if (saveFile.exists()) {
				saveFile.delete();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(saveFile);
				// Compresses at JPEG quality 100; a GIF is saved as its first still frame only.
				if (saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					Toast.makeText(getActivity(), R.string.save_success,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.save_faile,Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.save_faile,Toast.LENGTH_SHORT).show();
			} finally {
				if (fos != null) {
					try {
						// A failure while closing is ignored, so the toast already shown still
						// stands.
						fos.close();
					} catch (IOException e) {
	
					}
				}
			}
		}else{
			Toast.makeText(getActivity(), R.string.save_faile,Toast.LENGTH_SHORT).show();
			
		}
	}

}
