/*
 * Hosts the home screen: a sliding left menu plus four content pages (recommendation, discovery,
 * category, favorites), added once into one frame and switched by hide/show transactions. Three
 * flags record which page is visible, and all three false means discovery. A right header button
 * flips between recommendation and discovery. A 30-second poll (ShowAnimation) marks new
 * recommendations: it sets isJingClick, shows a badge and pulses the button while discovery is
 * visible. Page switches, menu open/close and app close are sent to TrackManager, and startup asks
 * for the server version and may offer an update dialog.
 */
package com.calnelor.redian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.CountUrl;
import com.calnelor.redian.fragment.CategoryFragment;
import com.calnelor.redian.fragment.DiscoveryFragment;
import com.calnelor.redian.fragment.FavoriteFragment;
import com.calnelor.redian.fragment.LeftMenuFragment;
import com.calnelor.redian.fragment.RecommendationFragment;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.model.managers.YKVersionCallBack;
import com.calnelor.redian.model.managers.YKVersionManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.YKDeviceInfo;
import com.calnelor.redian.utils.YKUtil;

import java.util.ArrayList;

public class NewHomeActivity extends SlidingFragmentActivity {

	private CategoryFragment mClassifyFragment;
	private FavoriteFragment mFavoriteFragment;
	public RecommendationFragment mJingFragment;
	public DiscoveryFragment mFoundFragment;
	public LeftMenuFragment mLeftFragment;
	public ShowAnimation mShowAnimation;
	public ImageView mRightBtn, mHasNewIcon, mLeftBtn;
	private Animation mAnimation;
	private SlidingMenu menu;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each show method sets at most one of isJingShow, isCategoryShow and isFavoriteShow; none set
	 * means discovery. isJingClick is set when the poll finds new recommendations, and cleared
	 * when the user goes to recommendation through the right button or a refresh on resume.
	 */
	private boolean isJingShow, isJingClick = false, isCategoryShow, isFavoriteShow;
	public int mCurrentItem = 0;
	/**
	 * -1 means no pending back press; otherwise it holds the time of the first press of the
	 * two-press exit.
	 */
	private long mbackPressedTime = -1;
	/**
	 * Twelve header colours for category pages, looked up in showSimpleFragment at menu position
	 * minus 2.
	 */
	private int[] mColors = new int[] {0xffa65353,0xffafae56,0xff71a2a3,0xffe09462,0xffda9a99,0xff476783,
			0xff89a289,0xffb96b89,0xff9f7eb3,0xffce625f,0xffbda881,0xff7c75a7};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_fragment);
		initAnim();
		// The constructor runs the first new-content check at once, before initView; mRightBtn is
		// still null then, so any background change on that run ends in the catch blocks of the
		// set*Bg methods.
		initShowAnim();
		boolean isRead = AppUtil.getReadState(this);
		initView();
		initLeftMenu();
		initFragment();
		// Within the hour as AppUtil judges it, or when the read state is set, start on discovery
		// (menu row 1); otherwise start on recommendation (row 0). Passing true skips the slide
		// animation.
		if(!AppUtil.afterOneHour()){
			showFoundFragment(true);
			mLeftFragment.mListContent.selectLeftItem(1);
		}else{
			if(isRead){
				showFoundFragment(true);
				mLeftFragment.mListContent.selectLeftItem(1);
			}else{
				showJingFragment(true);
				mLeftFragment.mListContent.selectLeftItem(0);
			}
		}
		YKRecommendationManager.getInstance().initRefreshCenter();
		checkVersion();
	}
	
	public void initShowAnim(){
		mShowAnimation = new ShowAnimation();
	}

	private void initLeftMenu() {
		mLeftFragment = new LeftMenuFragment(mCurrentItem);
		setBehindContentView(R.layout.left_menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, mLeftFragment).commit();
		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以
		menu.setShadowDrawable(R.drawable.shadow);// 设置阴影图片
		menu.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影图片的宽度
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// SlidingMenu划出时主页面显示的剩余宽度
		menu.setFadeDegree(0.35f);// 设置淡入淡出的比例
		// Menu open and close are tracked as the start and end of a LeftMenuFragment page, so time
		// in the menu is counted like a page.
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "LeftMenuFragment");
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				TrackManager.getInstance().addTrack(CountUrl.PAGE_END + "LeftMenuFragment");
			}
		});
	}

	private void initView(){
		mHasNewIcon = (ImageView) findViewById(R.id.left_hasnew_btn);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		setRightBtnBg();
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeftMenu();
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle from recommendation to discovery and refresh it. Otherwise go to
				// recommendation, refresh it, clear the badge and the pending flag, and redraw the
				// menu list.
				if(isJingShow)
				{
					showFoundFragment(false);
					mLeftFragment.mListContent.selectLeftItem(1);
					mFoundFragment.onRefresh();
				}else
				{
					showJingFragment(false);
					mLeftFragment.mListContent.selectLeftItem(0);
					mJingFragment.onRefresh();//////////刷新精推
					hideHasNewIcon();
					setIsJingClick(false);
					mLeftFragment.mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void setRightBtnBg() {
		// Picks the button image from the package time as YKUtil classifies it; if no period
		// matches, the current background stays.
		int time = YKRecommendationLoader.getInstance().getPackageTime();
		if(YKUtil.isMorning(time)){
			setMorningBg();
		}else if(YKUtil.isNoon(time)){
			setNoonBg();
		}else if(YKUtil.isEvening(time)){
			setEveningBg();
		}
	}

	private void initFragment() {
		mJingFragment = new RecommendationFragment();
		mFoundFragment = new DiscoveryFragment();
		mClassifyFragment = new CategoryFragment();
		mFavoriteFragment = new FavoriteFragment();
		// All four fragments go into the same container once; later switches only hide and show
		// them, so each keeps its state across page changes.
		addFragment(mJingFragment);
		addFragment(mFoundFragment);
		addFragment(mClassifyFragment);
		addFragment(mFavoriteFragment);
	}

	private void initAnim() {
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.breathing_light_anim);
	}
	
	public void clearAnimation(){
		// Only called from showJingFragment after isJingShow is set, so the pulse always stops
		// when recommendation is shown.
		if(mRightBtn != null && isJingShow) mRightBtn.clearAnimation();
	}
	
	public void showLeftMenu() {
		getSlidingMenu().showMenu();
		// The menu list is redrawn each time the menu opens.
		mLeftFragment.mAdapter.notifyDataSetChanged();
	}

	public void closeLeftMenu() {
		getSlidingMenu().showContent();
	}

	private void addFragment(Fragment fragment) {
		// commitAllowingStateLoss lets the transaction run even after the activity state was
		// saved; the change is then not kept in that saved state.
		getSupportFragmentManager().beginTransaction().add(R.id.new_home_activity_frame_content, fragment).commitAllowingStateLoss();
	}

	public void showJingFragment(boolean isOut) {
		isJingShow = true;
		isCategoryShow = false;
		isFavoriteShow = false;
		// true switches with no animation (startup and resume); false slides the page in from the
		// right.
		if (isOut) {
			getSupportFragmentManager().beginTransaction()
			.hide(mFoundFragment)
			.hide(mClassifyFragment)
			.hide(mFavoriteFragment)
			.show(mJingFragment)
			.commitAllowingStateLoss();
		} else {
			getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.activity_in_from_right, R.anim.activity_out_to_left)
			.hide(mFoundFragment)
			.hide(mClassifyFragment)
			.hide(mFavoriteFragment)
			.show(mJingFragment)
			.commitAllowingStateLoss();
		}
		clearAnimation();
		mRightBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.VISIBLE);
		// Recommendation uses a fixed button image, while discovery uses the time-of-day image
		// from setRightBtnBg.
		mRightBtn.setBackgroundResource(R.drawable.home_header_rec);
		
		TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "RecommendationFragment");
	}

	public void showFoundFragment(boolean isOut) {
		isJingShow = false;
		isCategoryShow = false;
		isFavoriteShow = false;
		if (isOut) {
			getSupportFragmentManager().beginTransaction()
			.hide(mJingFragment)
			.hide(mClassifyFragment)
			.hide(mFavoriteFragment)
			.show(mFoundFragment)
			.commitAllowingStateLoss();
		} else {
			getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.activity_in_from_right, R.anim.activity_out_to_left)
			.hide(mJingFragment)
			.hide(mClassifyFragment)
			.hide(mFavoriteFragment)
			.show(mFoundFragment)
			.commitAllowingStateLoss();
		}
		mRightBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.VISIBLE);
		setRightBtnBg();
		
		// The three page flags were just cleared, so only isJingClick decides here: the pulse
		// restarts while new recommendations are still unseen.
		if(isJingClick && !isJingShow && !isCategoryShow && !isFavoriteShow)
		 mRightBtn.startAnimation(mAnimation);
		
		TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "DiscoveryFragment");
	}
	
	public void showSimpleFragment(int position, int id) {
		isJingShow = false;
		isCategoryShow = true;
		isFavoriteShow = false;
		getSupportFragmentManager().beginTransaction()
		.hide(mJingFragment)
		.hide(mFoundFragment)
		.hide(mFavoriteFragment)
		.show(mClassifyFragment)
		.commitAllowingStateLoss();
		mRightBtn.clearAnimation();
		// Category and favorites pages hide both header buttons.
		mRightBtn.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.GONE);

		// position indexes the menu's string array and position - 2 the colour table, so valid
		// positions run 2 to 13: position 2 gives the first colour, 13 the twelfth.
		mClassifyFragment.setFragmentParams(mLeftFragment.mListContent.string[position], mColors[position - 2], id);
		
		TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "CategoryFragment");
	}
	
	public void showFavoriteFragment() {
		isJingShow = false;
		isCategoryShow = false;
		isFavoriteShow = true;
		getSupportFragmentManager().beginTransaction()
		.hide(mJingFragment)
		.hide(mFoundFragment)
		.hide(mClassifyFragment)
		.show(mFavoriteFragment)
		.commitAllowingStateLoss();
		mRightBtn.clearAnimation();
		mRightBtn.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.GONE);
		
		// Favorites reload every time the page is shown.
		mFavoriteFragment.loadData();
		
		TrackManager.getInstance().addTrack(CountUrl.PAGE_START + "FavoriteFragment");
	}
	
	public void setMorningBg(){
		try {
			// mRightBtn is null when the first poll runs from onCreate; the catch leaves the
			// background unset in that case.
			mRightBtn.setBackgroundResource(R.drawable.morining_btn);
		} catch (Exception e) {
		}
	}
	public void setNoonBg(){
		try {
			mRightBtn.setBackgroundResource(R.drawable.noon_btn);
		} catch (Exception e) {
		}
	}
	public void setEveningBg(){
		try {
			mRightBtn.setBackgroundResource(R.drawable.evening_btn);
		} catch (Exception e) {
		}
	}
	
	public void hideHasNewIcon(){
		if(mHasNewIcon != null) mHasNewIcon.setVisibility(View.GONE);
	}
	
	public void showHasNewIcon(){
		if(mHasNewIcon != null) mHasNewIcon.setVisibility(View.VISIBLE);
	}

	public boolean isJingClick() {
		return isJingClick;
	}

	public void setIsJingClick(boolean b) {
		this.isJingClick = b;
	}
	
	/**
	 * 检查更新
	 */
	private void checkVersion() {
		System.out.println("homefragment show");
		YKVersionManager.getInstance().requestVersion(new YKVersionCallBack() {
			@Override
			public void callback(YKResult result, String version, ArrayList<String> messages, final String downloadURL) {
				// Failed results are dropped with no message.
				if (result.isSucceeded()) {
					String localVersionName = YKDeviceInfo.getAppVersion();
					StringBuffer buff = new StringBuffer();
					// Joins the notes with newlines and no trailing one, e.g. ["a","b","c"] gives
					// "a\nb\nc"; an empty list gives an empty message.
					for (int i = 0; i < messages.size() - 1; i++) {
						buff.append(messages.get(i));
						buff.append("\n");
					}
					if (messages.size() > 0) {
						buff.append(messages.get(messages.size() - 1));
					}
					String message = buff.toString();
					// The dialog needs a newer server version and permission from
					// AppUtil.canShowUpdateDialog; only Cancel records the time through
					// saveShowUpdateDialogTime.
					if (isNewVersion(localVersionName, version) && 
							AppUtil.canShowUpdateDialog(NewHomeActivity.this, true)) {
						System.out.println("vvvlocalVersionName = " + localVersionName);
						System.out.println("vvvserverVersionname = " + version);
						AlertDialog.Builder alert = new AlertDialog.Builder(
								NewHomeActivity.this);
						// Not cancelable: back or an outside touch cannot dismiss it, so the user
						// must pick Update or Cancel.
						alert.setCancelable(false);
						alert.setTitle(R.string.dialog_title)
								.setMessage(message)
								.setPositiveButton(R.string.dialog_update,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Update hands downloadURL to whatever app handles
												// ACTION_VIEW for that URI.
												Intent viewIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(downloadURL));
												startActivity(viewIntent);
											}
										})
								.setNegativeButton(R.string.dialog_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 保存刚弹完窗的时间
												AppUtil.saveShowUpdateDialogTime(NewHomeActivity.this);
												dialog.dismiss();
											}
										});
						alert.create().show();
						
					}
				}
			}
		});
	}
	
	/**
	 * 是否有新版本
	 */
	private boolean isNewVersion(String currentVersion, String serverVersion) {
		// Compares the dot-separated numbers from the left and stops at the first difference; the
		// server version is newer only if that number is smaller locally. A missing or non-numeric
		// part counts as 0: "1.2" against "1.2.1" and "1.9" against "1.10" give true.
		boolean isNewVersion = false;
		
		String[] v1 = null;
		try {
			v1 = currentVersion.split("\\.");
		} catch (Exception e) { }
		String[] v2 = null;
		try {
			v2 = serverVersion.split("\\.");
		} catch (Exception e) { }
		// A null version string makes split throw; the catch leaves the array null, and the method
		// answers false.
		if ((v1 == null) || (v2 == null)) {
			return isNewVersion;
		}
		for (int i = 0; (i < v1.length) || (i < v2.length); i++) {
			// At most 18 digits keeps Long.parseLong within range: a 19-digit part, or one like
			// "3b", counts as 0.
			long n1 = (i < v1.length && v1[i].matches("\\d{1,18}")) ? Long.parseLong(v1[i]) : 0;
			long n2 = (i < v2.length && v2[i].matches("\\d{1,18}")) ? Long.parseLong(v2[i]) : 0;
			if (n1 != n2) {
				if (n1 < n2) {
					isNewVersion = true;
				}
				break;
			}
		}
		
		return isNewVersion;
	}
	
	@Override
	public void onBackPressed() {
		// First press shows the hint and records the time; a second press within 3 s tracks the
		// close and finishes. Example: presses at t=0 and t=2000 exit, while t=0 and t=4000 show
		// the hint again and restart the window at 4000.
		if(mbackPressedTime != -1 && System.currentTimeMillis() - mbackPressedTime <= 3000){
			if(System.currentTimeMillis() - mbackPressedTime < 3000){
				TrackManager.getInstance().addTrack(CountUrl.APP_CLOSE);
				finish();
				mbackPressedTime = -1;
			}
		}else{
			Toast.makeText(NewHomeActivity.this, R.string.exit_hint, Toast.LENGTH_SHORT).show();
			mbackPressedTime = System.currentTimeMillis();
		}
	}
	

	/** 每30秒检查一次是否有新的精推 */
	public class ShowAnimation implements Runnable
	{	
		public boolean hasNew;
		public ShowAnimation()
		{
			// The first check runs synchronously inside the constructor; each later check comes
			// from the handler.
			run();
		}
		@Override
		public void run() {
			hasNew = YKRecommendationManager.getInstance().hasNew();
			if(hasNew){
				setRightBtnBg();
				isJingClick = true;
				showHasNewIcon();
				// The first check runs from onCreate before initLeftMenu.
				if (mLeftFragment != null) mLeftFragment.mAdapter.notifyDataSetChanged();
				if(mRightBtn != null){
					// The pulse runs only while discovery is visible, since the button leads to
					// recommendation from there.
					if(!isJingShow && !isCategoryShow && !isFavoriteShow)
					mRightBtn.startAnimation(mAnimation);
				}
			}
			// Reposts itself on the main-looper handler 30 s after each run; the constructor's run
			// queues the first repost, so one instance keeps one pending callback until onDestroy
			// removes it.
			mHandler.postDelayed(this, 30 * 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so YKActivityManager can finish a login dialog it started.
		YKActivityManager.getInstance().onLoginDialogResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback stops the 30-second poll; without it the handler would
		// keep running it after the activity is destroyed.
		if(mShowAnimation != null) mHandler.removeCallbacks(mShowAnimation);
		YKRecommendationManager.getInstance().onDestory();
	}

	@Override
	public void onPause() {
		super.onPause();
		YKActivityManager.getInstance().onPause(NewHomeActivity.class.getName(),System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		YKActivityManager.getInstance().onResume(NewHomeActivity.class.getName(),System.currentTimeMillis());
		// Refresh the time-of-day image only on discovery; the other pages show their own button
		// state.
		if(!isJingShow && !isCategoryShow && !isFavoriteShow){
			setRightBtnBg();
		}
		if(isJingClick) {
			showHasNewIcon();
			if(!isJingShow && !isCategoryShow && !isFavoriteShow)
				mRightBtn.startAnimation(mAnimation);
		}
		
		// When a refresh was flagged, both feeds reload; on recommendation the badge and pending
		// flag are cleared, and if the recommendation fragment reports new content it is shown at
		// once. Resetting the flag makes this happen once per request.
		if (YKActivityManager.getInstance().isNeedRefresh()) {
			mFoundFragment.onRefresh();/////////刷新发现
			mJingFragment.onRefresh();/////////刷新精推
			if (isJingShow) {
				hideHasNewIcon();
				setIsJingClick(false);
				mLeftFragment.mAdapter.notifyDataSetChanged();
			}
			if(mJingFragment.isNew()) {
				showJingFragment(true);
			}
				
			YKActivityManager.getInstance().setNeedRefresh(false);
		}
	}

	@Override
	protected void onStop() {
		// a double back press has recorded the close already
		if (!isFinishing())
			TrackManager.getInstance().addTrack(CountUrl.APP_CLOSE);
		super.onStop();
	}
	
}
