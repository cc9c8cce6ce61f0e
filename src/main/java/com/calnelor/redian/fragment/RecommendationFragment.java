/*
 * Builds a vertical pager of recommendation pages from the data held in the YKRecommendationLoader
 * singleton. onCreateView builds the pager when the network is up, then asks
 * YKRecommendationManager for recommendations. The callback compares the returned package ID with
 * the one the loader stores, and only when they differ does it store the new data and rebuild the
 * pages. The fragment list is shared by reference with the pager adapter, so refilling it in place
 * changes what the adapter serves.
 */
package com.calnelor.redian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.controls.VerticalViewPager;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.model.managers.YKRecommendationsCallback;
import com.calnelor.redian.pulltonextview.PullToNextLayout;
import com.calnelor.redian.utils.AppUtil;

import java.util.ArrayList;

public class RecommendationFragment extends Fragment{
	private View contentView;
	public VerticalViewPager mPager;
	private MyViewPagerAdapter mAdapter;
	private CustomProgress mProgress;
	private RelativeLayout mNoNetLayout;
	/**
	 * Shared by reference with the adapter made in initView, so initFragment clears and refills
	 * this same object.
	 */
	private ArrayList<Fragment> list = new ArrayList<>();
	/**
	 * A failed request clears this, a success with a new package sets it, and a success with a
	 * null package ID leaves the previous value.
	 */
	private boolean isNew;
	public PullToNextLayout pullToNextLayout;
	private boolean isRead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = View.inflate(getActivity(), R.layout.jing_fragment, null);
		mProgress = CustomProgress.show(getActivity());
		mNoNetLayout = (RelativeLayout)contentView.findViewById(R.id.recommendation_no_net_layout);
		// Tapping the no-network layout retries in reload mode, which can build the pager once
		// data arrives.
		mNoNetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgress = CustomProgress.show(getActivity());
				getData(true);
				if (mProgress.isShowing()) {
					AppUtil.dismissDialogSafe(mProgress);
				}
			}
		});
		// setupView runs before the request so the pager can show the data the loader already
		// holds, and the callback may rebuild it.
		setupView();
		getData(true);
		if (mProgress.isShowing()) {
			AppUtil.dismissDialogSafe(mProgress);
		}
		return contentView;
	}
	
	private void setupView() {
		if (AppUtil.isNetworkAvailable(getActivity())) {
			mNoNetLayout.setVisibility(View.GONE);
		} else {
			mNoNetLayout.setVisibility(View.VISIBLE);
			return;
		}
	    initView();
	}
	
	private void initView() {
		list = new ArrayList<>();
		mPager = (VerticalViewPager) contentView.findViewById(R.id.recommendation_pager);
		initFragment(false);
		mAdapter = new MyViewPagerAdapter(getFragmentManager(), list);
		mPager.setAdapter(mAdapter);
	}

	private void getData(final boolean isReload) {
		YKRecommendationManager.getInstance().requestRecommendations(0, new YKRecommendationsCallback() {
			@Override
			public void callback(YKResult result, ArrayList<YKRecommendation> recommendations,ArrayList<Integer> performance,String packageID,int packgeTime,int morning_time,int noon_time,int night_time) {
				if (result.isSucceeded()) {
					if (packageID!=null) {
						// Only a package ID that differs from the loader's counts as new, and the
						// loader is cleared and refilled before any page is built from it.
						if (!packageID.equals(YKRecommendationLoader.getInstance().getPagakgeId())) {
							isNew = true;      //是否查询到更新的数据
							mProgress = CustomProgress.show(getActivity());
							YKRecommendationLoader.getInstance().setPackageTime(packgeTime);
							YKRecommendationLoader.getInstance().setPagakgeId(packageID);
							YKRecommendationLoader.getInstance().releaseData();
							YKRecommendationLoader.getInstance().setRecommendationsData(recommendations);
							if (performance != null) YKRecommendationLoader.getInstance().getAvailablePackages().addAll(performance);
							// Reload mode rebuilds pager and adapter, while refresh mode swaps in
							// a new adapter and returns to the first page.
							if (isReload) {
								setupView();
								initFragment(false);
							} else {
								initFragment(true);
							}
						} else {
							isNew = false;
							// With the same package, a reload builds the pager only if it was
							// never built, using the data the loader already holds.
							if (isReload && mPager == null) setupView();
						}
					}
				} else {
					isNew = false;
				}
				if(mProgress.isShowing()){
					AppUtil.dismissDialogSafe(mProgress);
				}
			}
		});
	}

	public boolean isNew() {
		return isNew;
	}
	
	public void onRefresh() {
		getData(false);
	}

	private void initFragment(boolean isRefresh) {
		ArrayList<YKRecommendation> recommendations = YKRecommendationLoader.getInstance().getRecommendationsData();
		// total counts every recommendation, including types no branch handles. Example: types 1,
		// 2, 3, 9 give total 4 and the pages FirstFragment, StyleOne, StyleTwo and LastFragment.
		int total = recommendations.size();
		if (list != null) {
			list.clear();
		}
		for (int i = 0; i < recommendations.size(); i++) {
			YKTopic topic = recommendations.get(i).getmTopic();
			int type = recommendations.get(i).getType();
			// Type 1 takes its title and URL from the first recommendation, whatever its own
			// position.
			if (type == 1) {
				String url = recommendations.get(0).getmTopic().getmURL();
				FirstFragment tmpFragment = new FirstFragment(i, recommendations.get(0).getmTitle(),url);
				tmpFragment.setPackageTime(YKRecommendationLoader.getInstance().getPackageTime());
				list.add(tmpFragment);
			} else if (type == 2) {
				list.add(new StyleOneFragment(i, topic, total));
			} else if (type == 3) {
				list.add(new StyleTwoFragment(i, topic, total));
			} else if (type == 4) {
				list.add(new StyleThreeFragment(i, topic, total));
			} else if (type == 5) {
				list.add(new StyleFourFragment(i, topic, total));
			} else if (type == 6) {
				list.add(new StyleFiveFragment(i, topic, total));
			}
		}
		// LastFragment is always appended, so the list is never empty even with no
		// recommendations.
		LastFragment fragment = new LastFragment();
		fragment.setPackageTime(YKRecommendationLoader.getInstance().getPackageTime());
		list.add(fragment);
		// This path uses mPager without building it, so the pager must already exist. It also
		// resets the stored read state to unread.
		if (isRefresh) {
			MyViewPagerAdapter adapter = new MyViewPagerAdapter(getFragmentManager(), list);
			mPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mPager.setCurrentItem(0);
			AppUtil.saveReadState(getActivity(), false);
		}
	}

	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments;
		private FragmentManager fm;
		public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.mFragments = list;
			this.fm = fm;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			// Once a page past position 1 is requested, the stored state becomes read and is not
			// cleared here. Example: getItem(2) while unread saves read, and a later getItem(0)
			// leaves it read.
			isRead = AppUtil.getReadState(getActivity());
			if(!isRead){
				if(position > 1){
					isRead=true;
					AppUtil.saveReadState(getActivity(), isRead);
				}else{
					isRead = false;
					AppUtil.saveReadState(getActivity(), isRead);
				}
			}
 			return mFragments.get(position);
		}
		
		public int getCount() {
			if (mFragments != null && mFragments.size() > 0) {
				return mFragments.size();
			}
			return 0;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager re-create every page on notifyDataSetChanged, so a
			// refilled list replaces the old fragments.
			return POSITION_NONE;
		}
		
	}
	

}
