/*
 * Shows a two-option toggle: it inflates a layout holding two text views and a badge icon into
 * this RelativeLayout, marks the chosen side by swapping background drawables, and stores 0 or 1
 * as the position. Taps on either text and calls to setChecked both go through leftChecked or
 * rightChecked, so the optional listener hears every selection, including re-selecting the side
 * that is already chosen.
 */
package com.calnelor.redian.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;

public class ChoiceWidget extends RelativeLayout {
	
	private LinearLayout linearlayout;
	private TextView text1, text2;
	private int currentPosition = 0; //0为左边为选择  1为右边选中
	private ImageView mImageView;
	
	public ChoiceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
		addListener();
	}
	
	private void init(Context context) {
		this.setPadding(3, 3, 3, 3);
		// The layout is inflated with a null root, so its root's own layout params are dropped;
		// the params built below make it fill this view instead.
		linearlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.choice_widget, null);
		text1 = (TextView) linearlayout.findViewById(R.id.choice_widget_text1);
		text2 = (TextView) linearlayout.findViewById(R.id.choice_widget_text2);
		
		mImageView = (ImageView) linearlayout.findViewById(R.id.choice_hasnew_icon);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(linearlayout,lp1);
		
		// The drawables are set to match the starting position 0 directly, so nothing is reported
		// to a listener at construction.
		text1.setBackgroundResource(R.drawable.jing_selected_icon);
		text2.setBackgroundResource(R.drawable.found_normal_icon);
	}
	
	private void addListener() {
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two text view ids are handled; a click from any other view is ignored.
				switch (v.getId()) {
				case R.id.choice_widget_text1:
					leftChecked();
					break;
				case R.id.choice_widget_text2:
					rightChecked();
					break;
				}
			}
		};
		text1.setOnClickListener(listener);
		text2.setOnClickListener(listener);
	}
	
	private onSelectedListener selectListener;
	
	public void setOnSelectedListener(onSelectedListener listener){
		this.selectListener = listener;
	}
	
	/**
	 * 0为左边  1为右边
	 * @return
	 */
	public int getCurrentPosition(){
		return currentPosition;
	}
	
	/**
	 * Any value other than 0 selects the right side; for example, setChecked(5) leaves the
	 * position at 1.
	 */
	public void setChecked(int position){
		if(position == 0){
			leftChecked();
		}else {
			rightChecked();
		}
	}
	
	private void leftChecked(){
		text1.setBackgroundResource(R.drawable.jing_selected_icon);
		text2.setBackgroundResource(R.drawable.found_normal_icon);
		currentPosition = 0;
		if (selectListener != null) {
			// This runs after the drawables and position are updated, so the listener can call
			// getCurrentPosition and get the new value.
			selectListener.onSelected(currentPosition);
		}
	}
	
	private void rightChecked(){
		text1.setBackgroundResource(R.drawable.jing_normal_icon);
		text2.setBackgroundResource(R.drawable.found_selected_icon);
		currentPosition = 1;
		if (selectListener != null) {
			selectListener.onSelected(currentPosition);
		}
	}
	
	public void showhasNew(){
		// hidehasNew uses GONE rather than INVISIBLE, so the icon takes no space while hidden.
		mImageView.setVisibility(View.VISIBLE);
	}
	
	public void hidehasNew(){
		mImageView.setVisibility(View.GONE);
	}
	
	public interface onSelectedListener {
		public void onSelected(int currentPosition);
	}

}
