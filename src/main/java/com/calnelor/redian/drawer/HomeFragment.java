/*
 * Hosts a two-page ViewPager, with JingFragment on page 0 and FoundFragment on page 1, and keeps
 * it in step with a ChoiceWidget: picking a side in the widget sets the page, and a page change
 * calls setChecked on the widget. One shared onRefreshListener lets both child fragments pass on
 * refresh requests and show or clear the widget's new-content badge. On creation it shows a splash
 * overlay only when AppUtil's stored flag is still false and then sets that flag, and it starts a
 * version check that may open an update dialog. On resume, a pending notification URL is handled
 * on a background thread, followed by a refresh of JingFragment.
 */
package com.calnelor.redian.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.HomeActivity;
import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.controls.ChoiceWidget;
import com.calnelor.redian.fragment.FoundFragment;
import com.calnelor.redian.fragment.JingFragment;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.YKVersionCallBack;
import com.calnelor.redian.model.managers.YKVersionManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.YKDeviceInfo;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {
	
	private FoundFragment mFoundFragment;
	
	private ViewPager mViewPager;
	
	private ChoiceWidget mChoiceWidget;
	private RelativeLayout mChoiceLayout;
	
	private ImageView mUser;
	private Context mContext;
	
	private RelativeLayout mSplashLayout;
	
	private JingFragment mJingFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.home_activity, null);
		
		mContext = getActivity();
	
		mSplashLayout = (RelativeLayout) contentView.findViewById(R.id.home_splash_layout);
		mSplashLayout.setOnClickListener(this);
		
		// A false flag means the splash has not been shown yet; it is saved as true at once, so
		// the next creation hides the splash.
		boolean isFirstShow = AppUtil.getSplashState(mContext);
		if(!isFirstShow){
			//需要显示界面
			AppUtil.saveSplashState(mContext, true);
		}else {
			mSplashLayout.setVisibility(View.GONE);
		}
		
		// initView must run before initFragment, because initFragment sets an adapter on the
		// mViewPager that initView looks up.
		initView(contentView,!isFirstShow);

		initFragment();
		
		//checkVersion
		checkVersion();
		return contentView;
	}

	private void initView(View contentView,boolean isFirstLunch) {
		
		mChoiceLayout = (RelativeLayout) contentView.findViewById(R.id.home_activity_choice_layout);
		mChoiceLayout.setOnClickListener(this);
		
		mUser = (ImageView) contentView.findViewById(R.id.home_activity_user);
		mUser.setOnClickListener(this);
		
		mChoiceWidget = (ChoiceWidget) contentView.findViewById(R.id.home_activity_choice);
		mChoiceWidget.setOnSelectedListener(choiceListener );
		
		mViewPager = (ViewPager) contentView.findViewById(R.id.home_activity_viewpager);
		
		if(isFirstLunch){
			mSplashLayout.setVisibility(View.VISIBLE);
		}else {
			mSplashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the field isFirstShow, not the local of the same name in onCreateView. Once page 1 has
	 * been picked, the next pick of page 0 clears the badge and resets the flag a single time.
	 */
	private ChoiceWidget.onSelectedListener choiceListener = new ChoiceWidget.onSelectedListener() {
		
		@Override
		public void onSelected(int currentPosition) {
			switch (currentPosition) {
			case 0:
				mViewPager.setCurrentItem(0);
				if(isFirstShow){
					mChoiceWidget.hidehasNew();
					mFoundFragment.resetHasNew();
					isFirstShow = false;
				}
				break;
			case 1:
				isFirstShow = true;
				mViewPager.setCurrentItem(1);
				mChoiceWidget.hidehasNew();
				mFoundFragment.resetHasNew();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_activity_user:
			HomeActivity ha = (HomeActivity) getActivity();
			ha.openLeftMenu();
			break;
		case R.id.home_splash_layout:
			mSplashLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void initFragment() {
		ArrayList<Fragment> mFragmentList = new ArrayList<>();

		mJingFragment = new JingFragment();
		mFoundFragment = new FoundFragment();

		mFragmentList.add(mJingFragment);
		mFragmentList.add(mFoundFragment);

		//设置 onRefreshListener
		onListener = new onRefreshListener() {

			@Override
			public void onRefresh() {
				mFoundFragment.onRefresh();
			}

			private boolean isFoundShow;

			@Override
			public void hasNew(boolean hasNew) {
				// hasNew(false) does nothing; the badge is cleared only by isJingShow, hideHasNew
				// or a widget selection.
				if(hasNew){
					mChoiceWidget.showhasNew();
				}
			}

			@Override
			public void isFoundShow() {
				  isFoundShow = true;
			}

			@Override
			public void isJingShow() {
				// The badge is cleared here only if isFoundShow was called since the last clear.
				if(isFoundShow){
					mChoiceWidget.hidehasNew();
					mFoundFragment.resetHasNew();
					isFoundShow = false;
				}
			}

			@Override
			public void hideHasNew() {
				mChoiceWidget.hidehasNew();
				mFoundFragment.resetHasNew();
			}
		};
		mJingFragment.setOnRefreshListener(onListener);
		mFoundFragment.setOnRefreshListener(onListener);

		// The child fragment manager is used because these pages are nested inside this fragment.
		mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(),mFragmentList));
		// The page is set before the page-change listener is attached, so the widget gets no
		// setChecked call for the first page.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	private onRefreshListener onListener;
	
	private class MyViewPagerAdapter extends FragmentPagerAdapter{

		private ArrayList<Fragment> mFragments; 
		
		public MyViewPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			mFragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same instances created in initFragment, so calls made through
			// mJingFragment and mFoundFragment reach the pages on screen.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	public interface onRefreshListener {
		public void onRefresh();

		public void hasNew(boolean hasNew);

		public void isFoundShow();

		public void isJingShow();

		public void hideHasNew();
	}

	/**
	 * Only onPageSelected does any work; the two scroll callbacks are left empty.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mChoiceWidget.setChecked(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		System.out.println("fragment----home----onResume");
		System.out.println("homeactivity on resume");
		if(YKActivityManager.getInstance().hasNotificationURL()){
			// Waits 1000 ms off the UI thread before handling the notification URL, then refreshes
			// JingFragment on the UI thread if this fragment is still added.
			final Activity activity = getActivity();
			// The activity is captured before the thread starts because getActivity() can return
			// null if the fragment is detached during the sleep.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {}
					YKActivityManager.getInstance().handleNotificationURL();
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(null != mJingFragment && isAdded()){
								mJingFragment.onRefresh();
							}
						}
					});
				}
			}).start();
		}
	}
	
	public void releaseData(){

	}
	
	@Override 
	public void onPause() {
		super.onPause();
		System.out.println("fragment----found----onPause");
	}
	
	
	
	private void checkVersion(){
		System.out.println("homefragment show");
	 
		YKVersionManager.getInstance().requestVersion(new YKVersionCallBack() {
			
			@Override
			public void callback(YKResult result, String version,
					ArrayList<String> messages,final String downloadURL) {
				
				if(result.isSucceeded()){
					String localVersionName = YKDeviceInfo.getAppVersion();
					
					StringBuffer buff = new StringBuffer();
					// Every message except the last is followed by a newline, and the last is
					// added with none; for example, ["a","b"] gives "a\nb", and an empty list
					// gives "".
					for (int i = 0 ; i < messages.size()-1; i++) {
						buff.append(messages.get(i));
						buff.append("\n");
					}
					if(messages.size() > 0 ){
						buff.append(messages.get(messages.size()-1));
					}
					
					String message = buff.toString();
					// The dialog is shown only when the server version is newer and AppUtil allows
					// it.
					if (isNewVersion(localVersionName, version) && AppUtil.canShowUpdateDialog(mContext, true)) {
						System.out.println("vvvlocalVersionName = " + localVersionName);
						System.out.println("vvvserverVersionname = " + version);
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						
						alert.setTitle(R.string.dialog_title).setMessage(message)
							.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent viewIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(downloadURL));
									startActivity(viewIntent);
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppUtil.saveShowUpdateDialogTime(mContext);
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
	 * Compares the dot-separated numbers left to right and decides on the first difference; a
	 * missing or non-numeric part counts as 0. "1.2" against "1.2.1" and "1.9" against "1.10"
	 * give true; equal versions give false.
	 */
	private boolean isNewVersion(String currentVersion, String serverVersion) {

		String[] currentVersionBytes = null;
		try {
			currentVersionBytes = currentVersion.split("\\.");
		} catch (Exception e) {

		}

		String[] serverVersionBytes = null;
		try {
			serverVersionBytes = serverVersion.split("\\.");
		} catch (Exception e) {

		}

		// Either array stays null only when split threw; no update is reported then.
		if (currentVersionBytes == null || serverVersionBytes == null) {
			return false;
		}

		for (int i = 0; i < currentVersionBytes.length || i < serverVersionBytes.length; i++) {
			// A part is parsed only if it is 1 to 18 digits, which keeps parseLong within a long;
			// "2a" or a 19-digit part counts as 0.
			long current = i < currentVersionBytes.length && currentVersionBytes[i].matches("\\d{1,18}") ? Long.parseLong(currentVersionBytes[i]) : 0;
			long server = i < serverVersionBytes.length && serverVersionBytes[i].matches("\\d{1,18}") ? Long.parseLong(serverVersionBytes[i]) : 0;
			if (current != server) {
				if (current < server) {
					return true;
				}
				// A larger local part ends the comparison with no update; for example, "2.0"
				// against "1.9" stops at the first part and returns false.
				break;
			}
		}
		return false;
	}

	/**
	 * Read and written only by choiceListener.
	 */
	private boolean isFirstShow = false;
	
}
