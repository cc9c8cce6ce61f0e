/*
 * Shows a vertical pager of recommendation pages built from a list passed in the launching intent.
 * onCreate reads the serialized recommendations and an int package time, then initView makes one
 * fragment per recommendation, picking the fragment class from the recommendation's type. It hands
 * the finished list to a FragmentPagerAdapter on the VerticalViewPager. The back button and the
 * system back key both record a back event before closing, and onStart/onStop record page start
 * and end events.
 */
package com.calnelor.redian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.controls.VerticalViewPager;
import com.calnelor.redian.fragment.FirstFragment;
import com.calnelor.redian.fragment.StyleFiveFragment;
import com.calnelor.redian.fragment.StyleFourFragment;
import com.calnelor.redian.fragment.StyleOneFragment;
import com.calnelor.redian.fragment.StyleThreeFragment;
import com.calnelor.redian.fragment.StyleTwoFragment;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.track.manager.TrackManager;

import java.util.ArrayList;

public class PreviousActivity extends FragmentActivity {
    private ImageView mImageView;

    public MyViewPagerAdapter mAdapter;
    public VerticalViewPager mPager;

    private static final String TAG = "PreviousActivity";
    private ArrayList<Fragment> list;
    private ArrayList<YKRecommendation> mRecommendations;
    private Integer mPackageTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.previous_activity);
        // The "recommendations" extra must be present and non-empty, because initView reads its
        // size and its first element without checks; the cast to ArrayList is unchecked.
        mRecommendations=(ArrayList<YKRecommendation>) getIntent().getSerializableExtra("recommendations");
        // Defaults to 0 when the extra is absent; the value is only forwarded to the FirstFragment
        // page.
        mPackageTime=getIntent().getIntExtra("packageTime", 0);
        initView();
    }

    private void initView() {
        mPager = (VerticalViewPager) findViewById(R.id.previous_pager);
        mImageView = (ImageView) findViewById(R.id.previous_back_btn);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/back");
                finish();
            }
        });

        list = new ArrayList<Fragment>();
        int total=mRecommendations.size();
        // The title always comes from the first recommendation, whichever index later produces the
        // type-1 page.
        String title=mRecommendations.get(0).getmTitle();
        // Type 1 maps to FirstFragment and types 2 to 6 map to StyleOne through StyleFive; any
        // other type adds no page. A skipped type makes the pager shorter than total, and later
        // fragments keep their list index i rather than their page index. For types [1, 9, 2]
        // there are two pages, and the StyleOneFragment on page 1 receives i=2 and total=3.
        for (int i = 0; i < mRecommendations.size(); i++) {
            YKTopic topic=mRecommendations.get(i).getmTopic();
            int type=mRecommendations.get(i).getType();
            if(type==1){
                // The URL is read from the first recommendation's topic, not from entry i.
                String url=mRecommendations.get(0).getmTopic().getmURL();
                FirstFragment tmpFragment=new FirstFragment(i,title,url);
                tmpFragment.setPackageTime(mPackageTime);
                list.add(tmpFragment);
            }else if(type==2){
                list.add(new StyleOneFragment(i,topic,total));
            }else if(type==3){
                list.add(new StyleTwoFragment(i, topic,total));
            }else if(type==4){
                list.add(new StyleThreeFragment(i, topic,total));
            }else if(type==5){
                list.add(new StyleFourFragment(i, topic,total));
            }else if(type==6){
                list.add(new StyleFiveFragment(i, topic,total));
            }
        }

        // The adapter keeps this same list instance, so pages are fixed once the adapter is set.
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
                list);
        mPager.setAdapter(mAdapter);
    }
    @Override
    protected void onStart() {
        TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/page_start?&page_name=PreviousActivity");
        super.onStart();
    }
    @Override
    protected void onStop() {
        TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/page_end?&page_name=PreviousActivity");
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        TrackManager.getInstance().addTrack("http://m.analytics.example/jinriredian/back");
        super.onBackPressed();
    }
    /**
     * Returns the prebuilt fragments by position, and the page count is the number of fragments
     * built in initView.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments;

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            mFragments = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            return mFragments.get(arg0);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
