/*
 * Shows the screen reached after a news package has been read: a five-day grid of morning, noon
 * and evening check boxes for earlier packages, and a countdown to the next package time.
 * onCreateView reads the package time (seconds since the epoch) from the arguments and loads the
 * saved list of read packages. It then builds the grid: init binds the boxes and their click
 * handlers, and setPreviousData groups the loader's available package times by day, enabling each
 * slot that has a package and checking those already read. Clicking an enabled box marks its
 * package read, saves that to shared preferences and requests its recommendations, opening
 * PreviousActivity on success. SimpleCounter reposts itself on a main-thread handler every second
 * to update the round progress bar and time texts until onDestroy removes it.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.PreviousActivity;
import com.calnelor.redian.activity.YKRecommendationLoader;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.controls.RoundProgressBar;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.model.managers.YKRecommendationsCallback;
import com.calnelor.redian.utils.YKUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Grid rows run 0 to 4 from today backwards, and each row holds three slots in morning, noon,
 * evening order, matching the hour strings "07", "12" and "19" that package times format to.
 */
@SuppressLint("SimpleDateFormat")
public class LastFragment extends Fragment implements OnClickListener {
	/**
	 * One box per day row and slot; they are also reached through mTodayPackages and
	 * mOtherPackages, whose slot order the click handlers and setupPackageButtons rely on.
	 */
	private CheckBox mOneMorning;
	private CheckBox mOneNoon;
	private CheckBox mOneEvening;
	private CheckBox mTwoMorning;
	private CheckBox mTwoNoon;
	private CheckBox mTwoEvening;
	private CheckBox mThreeMorning;
	private CheckBox mThreeNoon;
	private CheckBox mThreeEvening;
	private CheckBox mFourMorning;
	private CheckBox mFourNoon;
	private CheckBox mFourEvening;
	private CheckBox mFiveMorning;
	private CheckBox mFiveNoon;
	private CheckBox mFiveEvening;
	
	
	/**
	 * Day titles for the five rows; setData fills them from the clock and setPreviousData then
	 * overwrites rows 2 to 5 with the days that actually have packages.
	 */
	private TextView mOne;
	private TextView mTwo;
	private TextView mThree;
	private TextView mFour;
	private TextView mFive;
	
	private RoundProgressBar mRoundProgressBar;
	private TextView mTextView;
	private View mView;
	private TextView mTimeText;
	private TextView mMneText;
	private TextView mMinuteText;
	private TextView mHourText;
	private ImageView mToFound;
	private CustomProgress mProgress;
	/**
	 * Bound to the main looper, so SimpleCounter ticks run on the UI thread and may touch views
	 * directly.
	 */
	private Handler mHandlerUi = new Handler(Looper.getMainLooper()); 
    /**
     * Length in milliseconds of the window the running countdown belongs to; the progress shown is
     * the remaining time as a percentage of it.
     */
    private long mProgressMax;
	private SimpleCounter mSimpleCounter;
	/**
	 * Package time in seconds since the epoch, multiplied by 1000L wherever it is formatted, so
	 * the product is computed in long.
	 */
	private int mPackageTime;
	
	/**
	 * The loader's package times, sorted ascending in place.
	 */
	private ArrayList<Integer> mPreviousData;
	private ArrayList<ArrayList<CheckBox>> mOtherPackages;
	private ArrayList<CheckBox> mTodayPackages;
	private ArrayList<TextView> mPackageTitles;
	/**
	 * Labels of the days that have packages, most recent first, with today removed; the row 2 to
	 * row 5 click handlers read indexes 0 to 3.
	 */
	private ArrayList<String> mDates = new ArrayList<String>();
	/**
	 * Maps a day label to that day's package times in ascending order; the click handlers pick a
	 * time by its position in this list.
	 */
	private HashMap<String, ArrayList<Integer>> mDateTable = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Two-digit 24-hour format that maps a package time to its slot.
	 */
	private SimpleDateFormat hourDateFormater = new SimpleDateFormat("HH");
	/**
	 * Set only when today has at least one package; today's handlers do nothing while it is null.
	 */
	private String mTodayDateString;
	/**
	 * Package times the user has opened, loaded from and saved to shared preferences; only
	 * contains() is used on it, so duplicates do no harm.
	 */
	private ArrayList<Integer> mReadPackages;
	
	/**
	 * Requires setPackageTime to have been called first, because the package time is read from the
	 * arguments bundle that it creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.last_fragment, null);
		mPackageTime = getArguments().getInt("packageTime");
		mReadPackages = new ArrayList<Integer>();
		// Read status has to be loaded before initView, because setPreviousData consults
		// mReadPackages when it checks boxes.
		loadReadStatus();
		
		initView(view);
				
		return view;
	}
	
	private void initView(View view) {
		mView = view.findViewById(R.id.last_fragment);
		mView.setMinimumHeight(YKUtil.setMinHeight(getActivity(), getActivity()));
		// init has to come first: setPreviousData writes into the check box rows and title views
		// that init binds.
		init(view);
		setPreviousData(YKRecommendationLoader.getInstance().getAvailablePackages());
		mTextView = (TextView) view.findViewById(R.id.last_fragment_text);
		setDay(mTextView);
		mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.last_fragment_roundProgressBar);
		mRoundProgressBar.setWidth(45);
		mToFound = (ImageView) view.findViewById(R.id.last_fragment_into_found_image);
		mToFound.setOnClickListener(this);
		mTimeText = (TextView) view.findViewById(R.id.last_fragment_time_text);
		mMneText  = (TextView) view.findViewById(R.id.last_fragment_mne_text);
		mMinuteText = (TextView) view.findViewById(R.id.last_fragment_minute_text);
		mHourText = (TextView) view.findViewById(R.id.last_fragment_hour_text);
		
		
		// Creating the counter starts it, so the progress bar and the time texts must already be
		// bound above.
		mSimpleCounter = new SimpleCounter();
		String tmpString = getDate(mPackageTime*1000L);
		// setPreviousData ran above, so mDates holds the earlier days (today removed).
		int index = mDates.indexOf(tmpString);
		// The slot comes from the package's hour; for example, a 12:00 package formats to "12" and
		// selects the noon box of its row, while any other hour selects none.
		String hourString = hourDateFormater.format(mPackageTime * 1000L);
		ArrayList<CheckBox> timeArray = null;
		// An index into mDates is also the index of its row in mOtherPackages, since
		// setPreviousData fills both in the same order; a day past the fourth has no row and marks
		// nothing.
		if (index != -1){
			// yesterday or early
			if (index >= 0 && index < mOtherPackages.size()){
				timeArray = mOtherPackages.get(index);
			}
		} else {
			// today
			String todayString = getDate(System.currentTimeMillis());
			// A day missing from mDates is marked only when it is today; any other unlisted day
			// marks nothing.
			if (todayString != null && todayString.equals(tmpString)){
				// yes
				timeArray = mTodayPackages;
			}
		}
		
		CheckBox tmpCheckBox = null;
		if (timeArray != null){
			if (hourString.equals("07")){
				// morning
				tmpCheckBox = timeArray.get(0);
			} else if (hourString.equals("12")){
				// noon
				tmpCheckBox = timeArray.get(1);
			} else if (hourString.equals("19")){
				// evening
				tmpCheckBox = timeArray.get(2);
			}
		}
		
		// Checks the box for the package being viewed without saving it as read; the saved state
		// changes only through itemRead.
		if (tmpCheckBox != null){
			tmpCheckBox.setChecked(true);
		}
		
	}
	
	private void init(View view) {
		mOne = (TextView) view.findViewById(R.id.last_fragment_today_text);
		mTwo = (TextView) view.findViewById(R.id.last_fragment_yesterday_text);
		mThree = (TextView) view.findViewById(R.id.last_fragment_three_text);
		mFour = (TextView) view.findViewById(R.id.last_fragment_four_text);
		mFive = (TextView) view.findViewById(R.id.last_fragment_five_text);
		
		mOneMorning = (CheckBox) view.findViewById(R.id.last_fragment_today_morning_check);
		mOneNoon = (CheckBox) view.findViewById(R.id.last_fragment_today_noon_check);
		mOneEvening = (CheckBox) view.findViewById(R.id.last_fragment_today_evening_check);
		
		mTwoMorning = (CheckBox) view.findViewById(R.id.last_fragment_yesterday_morning_check);
		mTwoNoon = (CheckBox) view.findViewById(R.id.last_fragment_yesterday_noon_check);
		mTwoEvening = (CheckBox) view.findViewById(R.id.last_fragment_yesterday_evening_check);
		
		mThreeMorning =(CheckBox) view.findViewById(R.id.last_fragment_three_morning_check);
		mThreeNoon =(CheckBox) view.findViewById(R.id.last_fragment_three_noon_check);
		mThreeEvening =(CheckBox) view.findViewById(R.id.last_fragment_three_evening_check);
		
		mFourMorning =(CheckBox) view.findViewById(R.id.last_fragment_four_morning_check);
		mFourNoon =(CheckBox) view.findViewById(R.id.last_fragment_four_noon_check);
		mFourEvening =(CheckBox) view.findViewById(R.id.last_fragment_four_evening_check);
		
		mFiveMorning =(CheckBox) view.findViewById(R.id.last_fragment_five_morning_check);
		mFiveNoon =(CheckBox) view.findViewById(R.id.last_fragment_five_noon_check);
		mFiveEvening =(CheckBox) view.findViewById(R.id.last_fragment_five_evening_check);
		
		// A click toggles the box before this handler runs, so an unchecked box is checked again
		// here and a clicked box always stays checked. Only enabled boxes receive clicks, and
		// setupPackageButtons enables a box only when its day has a package at that hour.
		mOneMorning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mOneMorning.isChecked())
					mOneMorning.setChecked(true);
				if (mTodayDateString != null){
					// Slot n opens the n-th entry of the day's ascending list of times, when the
					// list is that long.
					ArrayList<Integer> dates = mDateTable.get(mTodayDateString);
					if (dates != null){
						if (dates.size() >= 1)
							getData(dates.get(0));
					}
				}
			}
		});
		mOneNoon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mOneNoon.isChecked())
					mOneNoon.setChecked(true);
				if (mTodayDateString != null){
					ArrayList<Integer> dates = mDateTable.get(mTodayDateString);
					if (dates != null){
						if (dates.size() >= 2){
							System.out.println("dates.get(1).intValue() = "+dates.get(1));
							getData(dates.get(1));
						}
					}
				}
			}
		});
		mOneEvening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mOneEvening.isChecked())
					mOneEvening.setChecked(true);
				if (mTodayDateString != null){
					ArrayList<Integer> dates = mDateTable.get(mTodayDateString);
					if (dates != null){
						if (dates.size() >= 3)
							getData(dates.get(2));
					}
				}
			}
		});
		
		mTwoMorning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mTwoMorning.isChecked())
					mTwoMorning.setChecked(true);
				// Row 2 maps to the most recent earlier day, mDates index 0; rows 3 to 5 below use
				// indexes 1 to 3.
				String dateString = mDates.get(0);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 1)
							getData(dates.get(0));
					}
				}
			}
		});
		mTwoNoon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mTwoNoon.isChecked())
					mTwoNoon.setChecked(true);
				String dateString = mDates.get(0);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 2)
							getData(dates.get(1));
					}
				}
			}
		});
		mTwoEvening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mTwoEvening.isChecked())
					mTwoEvening.setChecked(true);
				String dateString = mDates.get(0);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 3)
							getData(dates.get(2));
					}
				}
			}
		});
		
		mThreeMorning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mThreeMorning.isChecked())
					mThreeMorning.setChecked(true);
				String dateString = mDates.get(1);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 1)
							getData(dates.get(0));
					}
				}
			}
		});
		mThreeNoon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mThreeNoon.isChecked())
					mThreeNoon.setChecked(true);
				String dateString = mDates.get(1);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 2)
							getData(dates.get(1));
					}
				}
			}
		});
		mThreeEvening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mThreeEvening.isChecked())
					mThreeEvening.setChecked(true);
				String dateString = mDates.get(1);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 3)
							getData(dates.get(2));
					}
				}
			}
		});
		
		
		mFourMorning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFourMorning.isChecked())
					mFourMorning.setChecked(true);
				String dateString = mDates.get(2);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 1)
							getData(dates.get(0));
					}
				}
			}
		});
		mFourNoon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFourNoon.isChecked())
					mFourNoon.setChecked(true);
				String dateString = mDates.get(2);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 2)
							getData(dates.get(1));
					}
				}
			}
		});
		mFourEvening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFourEvening.isChecked())
					mFourEvening.setChecked(true);
				String dateString = mDates.get(2);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 3)
							getData(dates.get(2));
					}
				}
			}
		});
		
		
		mFiveMorning.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFiveMorning.isChecked())
					mFiveMorning.setChecked(true);
				String dateString = mDates.get(3);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 1)
							getData(dates.get(0));
					}
				}
			}
		});
		mFiveNoon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFiveNoon.isChecked())
					mFiveNoon.setChecked(true);
				String dateString = mDates.get(3);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 2)
							getData(dates.get(1));
					}
				}
			}
		});
		mFiveEvening.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mFiveEvening.isChecked())
					mFiveEvening.setChecked(true);
				String dateString = mDates.get(3);
				if (dateString != null){
					ArrayList<Integer> dates = mDateTable.get(dateString);
					if (dates != null){
						if (dates.size() >= 3)
							getData(dates.get(2));
					}
				}
			}
		});
		
		
		// The order morning, noon, evening must match the indexes 0, 1 and 2 used by
		// setupPackageButtons and initView.
		mTodayPackages = new ArrayList<CheckBox>();
		mTodayPackages.add(mOneMorning);
		mTodayPackages.add(mOneNoon);
		mTodayPackages.add(mOneEvening);
		
		// Rows 2 to 5 in order; entry i pairs with mDates.get(i) and with title i + 1.
		mOtherPackages = new ArrayList<ArrayList<CheckBox>>();
		ArrayList<CheckBox> tmpArrayList = new ArrayList<CheckBox>();
		tmpArrayList.add(mTwoMorning);
		tmpArrayList.add(mTwoNoon);
		tmpArrayList.add(mTwoEvening);
		mOtherPackages.add(tmpArrayList);
		
		tmpArrayList = new ArrayList<CheckBox>();
		tmpArrayList.add(mThreeMorning);
		tmpArrayList.add(mThreeNoon);
		tmpArrayList.add(mThreeEvening);
		mOtherPackages.add(tmpArrayList);
		
		tmpArrayList = new ArrayList<CheckBox>();
		tmpArrayList.add(mFourMorning);
		tmpArrayList.add(mFourNoon);
		tmpArrayList.add(mFourEvening);
		mOtherPackages.add(tmpArrayList);
		
		
		tmpArrayList = new ArrayList<CheckBox>();
		tmpArrayList.add(mFiveMorning);
		tmpArrayList.add(mFiveNoon);
		tmpArrayList.add(mFiveEvening);
		mOtherPackages.add(tmpArrayList);
		
		mPackageTitles = new ArrayList<TextView>();
		mPackageTitles.add(mOne);
		mPackageTitles.add(mTwo);
		mPackageTitles.add(mThree);
		mPackageTitles.add(mFour);
		mPackageTitles.add(mFive);
		
		// Provisional titles; setPreviousData, called right after init, replaces rows 2 to 5 with
		// the days that have packages.
		setData();
	}
	
	private void setData() {
        // One day is 86,400,000 ms, which fits in int before widening; each title is the month and
        // day that many whole days before now.
        long day = 1000 * 60 * 60 * 24;
        long now = System.currentTimeMillis();
        mOne.setText("今天");
        mTwo.setText(getDate(now - day));
        mThree.setText(getDate(now - day * 2));
        mFour.setText(getDate(now - day * 3));
        mFive.setText(getDate(now - day * 4));
    }
	
	
	
	/**
	 * The message is chosen by which slot YKUtil places the package time in; if none matches, the
	 * text is left as it is.
	 */
	private void setDay(TextView textView) {
		if (YKUtil.isMorning(mPackageTime)) {
			textView.setText("今天的早报内容已经全部看完了");
		} else if (YKUtil.isNoon(mPackageTime)) {
			textView.setText("今天的午报内容已经全部看完了");
		} else if (YKUtil.isEvening(mPackageTime)) {
			textView.setText("今天的晚报内容已经全部看完了");
		}
	}

	/**
	 * Month-and-day label in the device time zone; setPreviousData uses the same pattern, so
	 * labels from here compare equal to the keys of mDates and mDateTable.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		return sdf.format(time);
	}

	/**
	 * Handles only the image that leads to the found page; the host must be a NewHomeActivity,
	 * since it is cast without a check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_fragment_into_found_image:
			NewHomeActivity nf = (NewHomeActivity)getActivity();
			nf.showFoundFragment(false);
			nf.mLeftFragment.mListContent.selectLeftItem(1);
			nf.mFoundFragment.onRefresh();
			break;
		}
	}
	
	/**
	 * time is a package time in seconds. The package is recorded as read before the request, so it
	 * stays marked even if the request fails; the progress dialog is dismissed on both outcomes
	 * unless the fragment has already left its activity.
	 */
	private void getData(int time){
		mProgress = CustomProgress.show(getActivity());
		itemRead(time);
		YKRecommendationManager.getInstance().requestRecommendations(time, new YKRecommendationsCallback() {

			@Override
			public void callback(YKResult result, ArrayList<YKRecommendation> recommendations, ArrayList<Integer> times, String packageID, int packgeTime, int morningTime, int noonTime, int nightTime) {
				// The screen was left before the answer came: nothing to open it from.
				if (getActivity() == null) {
					return;
				}
				// A successful result with no list takes the failure branch and shows the result's
				// message.
				if (result.isSucceeded() && recommendations != null) {
					Intent intent = new Intent(getActivity(), PreviousActivity.class);
					intent.putExtra("recommendations", recommendations);
					intent.putExtra("packageTime", packgeTime);
					startActivity(intent);
					if (mProgress != null) {
						mProgress.dismiss();
					}
				}else {
					if (mProgress != null) {
						mProgress.dismiss();
					}
					Toast.makeText(getActivity(), result.getMessage().toString(), Toast.LENGTH_SHORT).show();
				}
			}
        });
	}
	
	private long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Positive while the target is still ahead; for example, a target one hour from now gives
	 * 3,600,000.
	 */
	private long getTimePoor(long time) {
		return time - getCurrentTime();
	}
	
	/**
	 * Window lengths used as the 100% mark of the ring: 5 hours for the noon countdown, 7 for the
	 * evening one and 12 for both morning ones; 5 h is 18,000,000 ms, well inside int before
	 * widening.
	 */
	private long getMaxFor5() {
		return 5 * 60 * 60 * 1000;
	}
	
	private long getMaxFor7() {
		return 7 * 60 * 60 * 1000;
	}
	
	private long getMaxFor12() {
		return 12 * 60 * 60 * 1000;
	}
	
	/**
	 * Joins today's date with a fixed clock time and parses it back, giving today's 19:00 local
	 * time in epoch milliseconds; a parse failure returns 0, which getTimePoor treats as already
	 * past.
	 */
	private long getTimeFor19() {
		String current = SimpleDateFormatConstant.SDF_1.format(new Date()) + SimpleDateFormatConstant.TIME_E;
		long time = 0;
		try {
			time = SimpleDateFormatConstant.SDF_2.parse(current).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Today's 12:00 local time, built the same way as getTimeFor19.
	 */
	private long getTimeFor12() {
		String current = SimpleDateFormatConstant.SDF_1.format(new Date()) + SimpleDateFormatConstant.TIME_N;
		long time = 0;
		try {
			time = SimpleDateFormatConstant.SDF_2.parse(current).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	private long getTimeFor7() {
		// The morning target is 7:30, not 7:00; the single-digit hour still parses, because
		// SimpleDateFormat ignores the pattern's digit count when parsing.
		String current = SimpleDateFormatConstant.SDF_1.format(new Date()) + SimpleDateFormatConstant.TIME_M;
		long time = 0;
		try {
			time = SimpleDateFormatConstant.SDF_2.parse(current).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
     * 获取明天时间
     */
    private long getTimeFor7Tomorrow() {
    	// Same as getTimeFor7 but for the next calendar day; the counter uses it once today's
    	// 19:00 has passed.
    	Date date = new Date();
    	Calendar calendar = new GregorianCalendar();
    	calendar.setTime(date);
    	calendar.add(Calendar.DATE, 1);//把日期往后增加一天,整数  往后推,负数往前移动
    	date=calendar.getTime(); //这个时间就是日期往后推一天的结果 
		
		String current = SimpleDateFormatConstant.SDF_1.format(date) + SimpleDateFormatConstant.TIME_M;
		long time = 0;
		try {
			time = SimpleDateFormatConstant.SDF_2.parse(current).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * type 1 returns colored HTML with the hour and the minute, each followed by its label; any
	 * other type returns plain "HH:mm", which updateHintStatus splits on the colon. Whole days are
	 * split off first and are not shown.
	 */
	private String getTimeStr(long time, int type) {
	    int ss = 1000;  
	    int mi = ss * 60;  
	    int hh = mi * 60;  
	    int dd = hh * 24;

	    // Minutes are rounded up (one minute is added before the split) so a remaining time under
	    // a minute still shows "00:01". Example: 2 h 30 m 10 s gives "02:31", 59 m 30 s "01:00".
	    time += mi;
	    long day = time / dd;  
	    long hour = (time - day * dd) / hh;  
	    long minute = (time - day * dd - hour * hh) / mi;  
	    long second = (time - day * dd - hour * hh - minute * mi) / ss;  
	    long milliSecond = time - day * dd - hour * hh - minute * mi - second;

	    String hourStr;
	    if (hour < 10) {
	    	hourStr = ("0" + hour);
	    } else {
	    	hourStr = ("" + hour);
	    }
	    
	    String minuteStr;
	    if (minute < 10) {
	    	minuteStr = ("0" + minute);
	    } else {
	    	minuteStr = ("" + minute);
	    }
	    
	    String milliSecondStr;
	    if (milliSecond < 10) {
	    	milliSecondStr = ("0" + milliSecond);
	    } else {
	    	milliSecondStr = ("" + milliSecond);
	    }
	    
	    if (milliSecond < 100) {
	    	"0".concat(milliSecondStr);
	    }
	    
	    if (type == 1) {
	    	return "<big><font color='#F63E5A'>" + hourStr + "</font></big>" + "<font color='#ffffff'>小时</font>"
	    			+ "<big><font color='#F63E5A'>" + minuteStr + "</font></big>" + "<font color='#ffffff'>分钟</font>"
	    			+ "<big><font color='#ff0000'>";
		} else {
			return hourStr + ":" + minuteStr ;
		}
	}
	
	/**
	 * SDF_1 yields the day part; SDF_2 parses that day joined with one of the fixed times of day.
	 */
	private static class SimpleDateFormatConstant {
		public static final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
		public static final SimpleDateFormat SDF_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		public static final String TIME_E = " 19:00:00";
		public static final String TIME_N = " 12:00:00";
		public static final String TIME_M = " 7:30:00";
	}
	
	/**
	 * Each run picks the first target still ahead among today's 7:30, 12:00 and 19:00 and
	 * tomorrow's 7:30, updates the ring and texts, and reposts itself one second later; it stops
	 * reposting once no target is ahead.
	 */
	private class SimpleCounter implements Runnable {

		private static final long AUTO_UPDATE_PAGE = 1000;

		public SimpleCounter() {
			startProgressBarCount();
		}

		/**
		 * The first tick comes one second after start, so the ring shows 100 until then; the
		 * mProgressMax chosen here is recomputed on every run.
		 */
		private void startProgressBarCount() {
			start();
			mRoundProgressBar.setMax(100);
			if (getTimePoor(getTimeFor7()) > 0) {
				mProgressMax = getMaxFor12();
			} else if (getTimePoor(getTimeFor12()) > 0) {
				mProgressMax = getMaxFor5();
			} else if (getTimePoor(getTimeFor19()) > 0) {
				mProgressMax = getMaxFor7();
			} else if (getTimePoor(getTimeFor7Tomorrow()) > 0) {
				mProgressMax = getMaxFor12();
			}
		}

		public void start() {
			mHandlerUi.postDelayed(this, AUTO_UPDATE_PAGE);
			mRoundProgressBar.setProgress(100);
		}

		@Override
		public void run() {
			long timePoor = 0;
			int type = 0;
			// Order matters, since the first target still in the future wins; at 10:00, 7:30 has
			// passed, so type 2 counts down to 12:00.
			if (getTimePoor(getTimeFor7()) > 0) {
				timePoor = getTimePoor(getTimeFor7());
				type = 1;
			} else if (getTimePoor(getTimeFor12()) > 0) {
				timePoor = getTimePoor(getTimeFor12());
				type = 2;
			} else if (getTimePoor(getTimeFor19()) > 0) {
				timePoor = getTimePoor(getTimeFor19());
				type = 3;
			} else if (getTimePoor(getTimeFor7Tomorrow()) > 0) {
				timePoor = getTimePoor(getTimeFor7Tomorrow());
				type = 4;
			}
			// The window follows the countdown as it passes a package time.
			mProgressMax = type == 2 ? getMaxFor5() : type == 3 ? getMaxFor7() : getMaxFor12();
			
			if (timePoor > 0) {
				// Example: at 10:00 the noon countdown has 7,200,000 ms left of an 18,000,000 ms
				// window, so progress is 7,200,000 * 100 / 18,000,000 = 40; the multiplication is
				// done in long.
				mRoundProgressBar.setProgress((int) (timePoor * 100 / mProgressMax));
				mTimeText.setText(getTimeStr(timePoor, 0));
				updateHintStatus(type, getTimeStr(timePoor, 0));
				mHandlerUi.postDelayed(this, AUTO_UPDATE_PAGE);
			} else {
				mTimeText.setText("00:00:00");
			}
		}
		
		/**
		 * time must be in the plain "HH:mm" form; types 1 and 4 both count down to a morning
		 * package, and type 0 leaves the label empty.
		 */
		private void updateHintStatus(int type, String time) {
			String typeStr = "";
			switch (type) {
			case 1:
				typeStr = "早报";
				break;
				
			case 2:
				typeStr = "午报";
				break;
				
			case 3:
				typeStr = "晚报";
				break;
				
			case 4:
				typeStr = "早报";
				break;	
				
			default:
				break;
			}
			
			String[] strarray = time.split(":");
			
			mMneText.setText(typeStr);
			mHourText.setText(strarray[0]);
			mMinuteText.setText(strarray[1]);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the counter stops touching this fragment's views once it is
		// destroyed.
		mHandlerUi.removeCallbacks(mSimpleCounter);
	}
	
	/**
	 * Does its main work only on the first call with a non-null list; later calls replace and sort
	 * mPreviousData but leave mDates, the table and the grid unchanged. The list is sorted in
	 * place, so the caller's list is reordered too.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setPreviousData(ArrayList<Integer> previousData)
	{
		if (previousData != null){
			mPreviousData = previousData;
		    Collections.sort(mPreviousData);
		    
		    SimpleDateFormat formater = new SimpleDateFormat("MM月dd日");
		    // Grouping keeps ascending order: times on days D1 < D2 give mDates [D1, D2] and an
		    // ascending list per day; the reversal below turns it into [D2, D1].
		    if (mDates.size() <= 0) {
		    	for (Integer tmpI : mPreviousData) {
		    		String tmpString = formater.format(tmpI * 1000L);
		    		if (!mDates.contains(tmpString)){
		    			mDates.add(tmpString);
		    			ArrayList<Integer> tmpArrayList = new ArrayList<Integer>();
		    			mDateTable.put(tmpString, tmpArrayList);
		    		}
		    		ArrayList<Integer> tmpArrayList = mDateTable.get(tmpString);
		    		tmpArrayList.add(tmpI);
				}
		    	/*
		    	 * dates are descending
		    	 *  - get today's date string
		    	 *  - check has today in dates
		    	 */
		    	ArrayList<String> tmpArray = new ArrayList<String>();
		    	for (String tmpStr : mDates) {
		    		tmpArray.add(0,tmpStr);
				}
		    	mDates.clear();
		    	mDates.addAll(tmpArray);
		    	
		    	String currTimeString = formater.format(new Date());
		    	// Today's day string is removed from mDates and bound to the first row, which stays
		    	// today's (its boxes off) when today has no package yet. Afterwards mDates.get(0) is
		    	// the most recent earlier day, which the second-row handlers read.
		    	if (mDates.contains(currTimeString)){
		    		mDates.remove(currTimeString);
		    		mTodayDateString = currTimeString;
		    		mOne.setText("今天");
		    		setupPackageButtons(mDateTable.get(currTimeString), mTodayPackages);
		    	} else {
		    		// With no package today, today's row is still reset to disabled and
		    		// mTodayDateString stays null.
		    		setupPackageButtons(new ArrayList<Integer>(), mTodayPackages);
		    	}
		    	// today's button setup ends; rows that get no earlier day below stay off
		    	for (ArrayList<CheckBox> row : mOtherPackages) {
		    		setupPackageButtons(new ArrayList<Integer>(), row);
		    	}
		    	// Day i goes to title i + 1 and to box row i of mOtherPackages.
		    	for (int i = 0;i < mDates.size(); i++){
		    		String tmpDate = mDates.get(i);
		    		// Only five title rows exist: i = 4 maps to row 5, which exceeds index 4, so the
		    		// loop stops and older days are dropped.
		    		if ((i + 1) > (mPackageTitles.size() - 1)){
		    			return;
		    		}
		    		TextView tmpTitleView = mPackageTitles.get(i+1);
		    		tmpTitleView.setText(tmpDate);
		    		setupPackageButtons(mDateTable.get(tmpDate), mOtherPackages.get(i));
		    	}
		    }
		}
    }
	
	/**
	 * packages holds the times, in seconds, of one day and views holds that day's three boxes.
	 * Boxes are only ever checked here, never unchecked, and a time whose hour is not 07, 12 or 19
	 * enables nothing.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setupPackageButtons(ArrayList<Integer> packages, ArrayList<CheckBox> views)
	{
		// firstly, set default gray buttons
		for (CheckBox cb : views) {
			// Disabled boxes receive no clicks, so no handler runs for a slot without a package.
			cb.setEnabled(false);
			cb.setAlpha(0.5f);
		}
		
		String tmpHour = null;
		for (Integer tmpI : packages) {
			tmpHour = hourDateFormater.format(tmpI*1000L);
			if (tmpHour != null){
				if (tmpHour.equals("07")){
					// morning
					CheckBox tmpCheckBox = views.get(0);
					tmpCheckBox.setEnabled(true);
					tmpCheckBox.setAlpha(1.0f);
					if (mReadPackages.contains(tmpI)){
						tmpCheckBox.setChecked(true);
					}
				} else if (tmpHour.equals("12")){
					// noon
					CheckBox tmpCheckBox = views.get(1);
					tmpCheckBox.setEnabled(true);
					tmpCheckBox.setAlpha(1.0f);
					if (mReadPackages.contains(tmpI)){
						tmpCheckBox.setChecked(true);
					}
				} else if (tmpHour.equals("19")){
					// evening
					CheckBox tmpCheckBox = views.get(2);
					tmpCheckBox.setEnabled(true);
					tmpCheckBox.setAlpha(1.0f);
					if (mReadPackages.contains(tmpI)){
						tmpCheckBox.setChecked(true);
					}
				}
			}
		}
	}

	/*
	 * must before render UI; kept in the fragment arguments, so a recreated page keeps it
	 */
	public void setPackageTime(int time)
	{
		// onCreateView reads this value back under "packageTime"; a later call replaces the whole
		// arguments bundle.
		Bundle args = new Bundle();
		args.putInt("packageTime", time);
		setArguments(args);
	}

	/**
	 * Stored as JSON of the form {"status": [times]} under "readStatus"; a missing or empty string
	 * gives an empty list.
	 */
	private void loadReadStatus()
	{
		SharedPreferences sp = getActivity().getSharedPreferences("LastFragment", Context.MODE_PRIVATE);
		String jsonString = sp.getString("readStatus", "");
		ArrayList<Integer> status = new ArrayList<Integer>();
		if (!TextUtils.isEmpty(jsonString)){
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonArray = jsonObject.optJSONArray("status");
				// A missing "status" array, or an element that is not an Integer, throws into the
				// empty catch, which keeps the times read before that point.
				for (int i=0;i<jsonArray.length();i++){
					Integer tmpInt = (Integer)jsonArray.get(i);
					status.add(tmpInt);
				}
			} catch (Exception e) {
			}
		}
		mReadPackages = status;
	}
	
	private void saveReadStatus()
	{
		// Rewrites the whole list on every call; commit() writes synchronously on the calling
		// thread, which here is the main thread via the click handlers.
		SharedPreferences sp = getActivity().getSharedPreferences("LastFragment", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		//将JSON资料转为字符串
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (Integer tmpInt : mReadPackages) {
				jsonArray.put((int)tmpInt);
			}
			jsonObject.put("status", jsonArray);
			editor.putString("readStatus", jsonObject.toString());
			editor.commit();
		} catch (Exception e) {
		}
	}
	
	private void itemRead(int packageTime)
	{
		// A time that is already present is appended again; contains() still gives the same
		// answer.
		mReadPackages.add(packageTime);
		saveReadStatus();
	}
	
	// 一个age比较器的实现
	class SortByAge implements Comparator<Integer> {
		@Override
		public int compare(Integer o1, Integer o2) {
			if (o1 > o2) return 1;
			else return 0;
		}
	}


}
