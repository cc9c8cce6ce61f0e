/*
 * Keeps an in-memory list of recommendations and three daily time slots, fetched through
 * YKRecommendationManager and mirrored to two YKFile cache entries. refresh replaces the list when
 * the server reports a package id different from the one held, and records the available package
 * times. loadMore later walks backwards through those times, and loadPreviousRecommendation
 * appends the items for a time the caller gives. When a refresh fails and nothing is held, the
 * list and times are read back from disk instead. The topic accessors flatten the held
 * recommendations into a list of topics with duplicates removed, rebuilt on every call.
 */
package com.calnelor.redian.activity;

import android.util.Log;

import com.calnelor.redian.AppContext;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKRecommendation;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.model.managers.YKRecommendationsCallback;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.YKFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class YKRecommendationLoader {

	private static final int COUNT = 20;
	
	private static final String TAG = "YKRecommendationLoader";
	
	/**
	 * Order matters: loadMore treats the last entry's creation time as the oldest one held, so
	 * later pages are always appended at the end.
	 */
	private ArrayList<YKRecommendation> mDatas;
	
	/**
	 * Three slots: index 0 is morning, 1 is noon and 2 is night, as refresh writes them; loadTimes
	 * may replace the list with one of another size.
	 */
	private ArrayList<Integer> mTimes;
	
	/**
	 * Null until the first successful refresh; a different id from the server triggers a full
	 * replacement of mDatas and mAvailablePackages.
	 */
	private String mPackageID;
	
	private int mPackageTime;
	
	/**
	 * Package times from the server, filled only when the package id changes and emptied by
	 * releaseData; loadMore picks its request time from here.
	 */
	private ArrayList<Integer> mAvailablePackages;
	
	/**
	 * Key for the serialized recommendations; CACHE_TIME below is the key for the serialized time
	 * slots.
	 */
	private static final String CACHE_NAME = "recommendations2\u20140";
	
	private static final String CACHE_TIME = "times2\u20140";

	private static YKRecommendationLoader mInstance = null;
	
	private static Object lock = new Object();

	public static YKRecommendationLoader getInstance() {
		// Locking makes concurrent first calls share one instance instead of each creating its
		// own.
		synchronized (lock){
			if(mInstance == null)
				mInstance = new YKRecommendationLoader();
		}

		return mInstance;
	}

	/**
	 * An own loader with its own lists (the drawer home's JingFragment); the current version shares
	 * getInstance(). Both use the same disk cache.
	 */
	public YKRecommendationLoader() {
		Log.d(TAG, "constructor");

		mDatas = new ArrayList<YKRecommendation>();
		mTimes = new ArrayList<Integer>();
		mAvailablePackages = new ArrayList<Integer>();
		
		// Pre-filled so that the set(0..2) calls in refresh never go past the end of the list.
		for(int i = 0; i < 3; ++i)
			mTimes.add(0);
	}
	
	/**
	 * Fetches the latest recommendations, updates state and cache, and reports the result to
	 * callback (which may be null).
	 */
	public void refresh(final YKRecommendationLoaderCallback callback){
		YKRecommendationManager.getInstance().requestRecommendations(0, new YKRecommendationsCallback(){
			@Override
			public void callback(YKResult result, ArrayList<YKRecommendation> recommendations, ArrayList<Integer> times,
					String packageID, int packgeTime, int morningTime, int noonTime, int nightTime) {
				if(result.isSucceeded()){
					System.out.println( "recommendation loader pacakgeId = "+AppUtil.getPacakgeId(AppContext.getInstance()) );
					// The read state is reset whenever the id saved in preferences differs from
					// the server's, even when the in-memory id already matches.
					if(!AppUtil.getPacakgeId(AppContext.getInstance()).equals(packageID))
						//message state reset : saved state
						AppUtil.saveReadState(AppContext.getInstance(), false);
					
					//数据更新
					if(mPackageID == null || (mPackageID != null && mPackageID.equals(packageID) == false)) {
						releaseData();//清空之前的数据
						
						mDatas.addAll(recommendations);
						
						mPackageID = packageID;
						mPackageTime = packgeTime;
						System.out.println( "recommendation loader pacakgeId request = "+packageID );
						
						AppUtil.savePacakgeId(AppContext.getInstance(), mPackageID);
						mAvailablePackages.addAll(times);
					}
					
					// A zero from the server means "no value", so the previous slot is kept.
					if (morningTime != 0) {
						mTimes.set(0, morningTime);
					}
					if (noonTime != 0) {
						mTimes.set(1, noonTime);
					}
					if (nightTime != 0) {
						mTimes.set(2, nightTime);
					}
				}
				
				// The cache is read only when nothing is held, so a failed refresh never
				// overwrites data already in memory; loadData appends, so an empty list also
				// prevents duplicates.
				if (!result.isSucceeded() && mDatas.size() <= 0) {
					loadData();
					loadTimes();
				}
				
				// The callback runs before the disk write, so listeners see the in-memory state
				// first.
				if (callback != null) {
					callback.onComplete(result);
				}
				
				if (result.isSucceeded()) {
					if (recommendations != null) {
						saveData();
					}
					
					saveTimes();
				}
			}
		});
	}
	
	/**
	 * Requests the package at the given time and appends it to the current list.
	 */
	public void loadPreviousRecommendation(final int time, final YKRecommendationLoaderCallback callback) {
		YKRecommendationManager.getInstance().requestRecommendations(time, new YKRecommendationsCallback(){
			@Override
			public void callback(YKResult result, ArrayList<YKRecommendation> recommendations, ArrayList<Integer> times,
					String packageID, int packgeTime, int morningTime, int noonTime, int nightTime) {
				// The returned items are appended to mDatas. The list is saved only when fewer
				// than COUNT (20) items were held before.
				int previous = mDatas.size();
				
				if (result.isSucceeded() && recommendations != null) {
					mDatas.addAll(recommendations);
					if (previous < COUNT)
						saveData();
				}
				
				if (callback != null) {
					callback.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Fills an empty loader from the disk cache, then reports success.
	 */
	public void loadData(YKRecommendationLoaderCallback callback) {
		// loadData appends, so it is called only on an empty list to avoid loading the cache
		// twice.
		if (mDatas.size() <= 0) {
			loadData();
		}
		YKResult result = new YKResult();
		result.succeed();
		if (callback != null) {
			callback.onComplete(result);
		}
	}

	/**
	 * Asks for the newest available package older than the oldest one held and appends its
	 * entries. With none older, it reports success and adds nothing.
	 */
	public void loadMore(final YKRecommendationLoaderCallback callback) {
		// Example: available times [300, 200, 100] with oldest 250 gives time 200; an empty list
		// gives oldest 0, so no positive time qualifies.
		long oldest = mDatas.size() > 0 ? mDatas.get(mDatas.size() - 1).getCreatedAt() : 0;
		int time = 0;
		for (Integer t : mAvailablePackages) {
			if (t < oldest && t > time)
				time = t;
		}
		// Zero means no older package remains, so nothing is requested.
		if (time == 0) {
			YKResult result = new YKResult();
			result.succeed();
			if (callback != null)
				callback.onComplete(result);
			return;
		}
		YKRecommendationManager.getInstance().requestRecommendations(time, new YKRecommendationsCallback(){
			@Override
			public void callback(YKResult result, ArrayList<YKRecommendation> recommendations, ArrayList<Integer> times,
					String packageID, int packgeTime, int morningTime, int noonTime, int nightTime) {
				if (result.isSucceeded() && recommendations != null) {
					// Pages added here are written to disk only when a later saveData call saves
					// the whole list.
					mDatas.addAll(recommendations);
				}
				if (callback != null) {
					callback.onComplete(result);
				}
			}
		});
	}

	/**
	 * The topics of every entry in order, each id once. The first topic of each package carries
	 * the package time (shown as a date row), the others 0.
	 */
	private ArrayList<YKTopic> getTopics() {
		ArrayList<YKTopic> topics = new ArrayList<YKTopic>();
		HashSet<String> ids = new HashSet<String>();
		long time = -1;
		for (YKRecommendation recommendation : mDatas) {
			for (YKTopic topic : recommendation.getTopic()) {
				// A topic id already seen is skipped, keeping its first position and time mark.
				if (!ids.add(topic.getID()))
					continue;
				// Example: two recommendations both created at 500 give 500 to the first new topic
				// and 0 to every later one; this changes the topic objects held in mDatas.
				topic.setmRecommentationTime(recommendation.getCreatedAt() != time ? recommendation.getCreatedAt() : 0);
				time = recommendation.getCreatedAt();
				topics.add(topic);
			}
		}
		return topics;
	}

	/** Null when index is out of range. */
	public YKTopic getTopic(int index) {
		// getTopics is rebuilt on each call, so reading every index one by one rebuilds the list
		// once per index.
		ArrayList<YKTopic> topics = getTopics();
		return index >= 0 && index < topics.size() ? topics.get(index) : null;
	}

	public int getTopicCount() {
		return getTopics().size();
	}

	public ArrayList<YKRecommendation> getRecommendationsData(){
		// Returns the live list, so callers' changes act on the loader directly.
		return mDatas;
	}
	
	public void setRecommendationsData( ArrayList<YKRecommendation> dates )
	{
		// A null list is ignored; otherwise the caller's list becomes the storage, and the package
		// id and available packages are left as they were.
		if( dates == null )
			return;
		
		mDatas = dates;
	}
	
	public void clear(){
		// Clears only the recommendations; releaseData also clears the available packages.
		if( mDatas != null ){
			mDatas.clear();			
		}
	}
	
	public ArrayList<Integer> getTimes(){
		return mTimes;
	}
	
	public int getRecommendationCount(){
		return mDatas.size();
	}
	
	public int getTimesCount()
	{
		return mTimes.size();
	}

	public String getPagakgeId(){
		return mPackageID;
	}

	public void setPagakgeId(String pacageId){
		mPackageID = pacageId;
	}

    /**
     * Writes an int count followed by each recommendation as an object; loadData reads back in the
     * same order, so both must change together.
     */
    public void saveData() {
        ObjectOutputStream oos = null;
        byte[] data = null;
        try {
            int count = mDatas.size();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            oos = new ObjectOutputStream(baos);

            oos.writeInt(count);

            for (int i = 0; i < count; ++i) {
                YKRecommendation recommendation = mDatas.get(i);
                oos.writeObject(recommendation);
            }

            data = baos.toByteArray();

        } catch (Exception e) {

        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
        }

        YKFile.save(CACHE_NAME, data);
    }
    
    /**
     * Same layout as saveData: a count, then each slot as an Integer object.
     */
    public void saveTimes() {
    	ObjectOutputStream oos = null;
        byte[] data = null;
        try {
            int count = mTimes.size();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);

            oos.writeInt(count);

            for (int i = 0; i < count; ++i) {
            	Integer time = mTimes.get(i);
                oos.writeObject(time);
            }

            data = baos.toByteArray();

        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
        }

        YKFile.save(CACHE_TIME, data);
    }

    /**
     * Appends to mDatas; a read error stops the loop silently, keeping the items already read
     * (with a count of 5 and a failure on the third, two are added).
     */
    private void loadData() {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        byte[] data = YKFile.read(CACHE_NAME);

        int count = 0;
        try {
            bais = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bais);

            count = (ois.readInt());

            for (int i = 0; i < count; ++i) {
                YKRecommendation recommendation = (YKRecommendation) ois.readObject();
                mDatas.add(recommendation);
            }

        } catch (Exception e) {
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                bais.close();
            } catch (Exception e) {
            }
        }
    }
    
	/**
	 * Parses into a separate list so that a failed or empty read leaves the current slots
	 * unchanged.
	 */
	public void loadTimes() {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		byte[] data = YKFile.read(CACHE_TIME);

		int count = 0;
		ArrayList<Integer> times = new ArrayList<Integer>();
		try {
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);

			count = (ois.readInt());

			for (int i = 0; i < count; ++i) {
				Integer timeData = (Integer) ois.readObject();
				times.add(timeData);
			}
		} catch (Exception e) {
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				bais.close();
			} catch (Exception e) {
			}
		}
		
		if (times != null && times.size() > 0) {
			mTimes = times;
		}
	}
    
	/**
	 * Keeps mPackageID and mTimes; refresh sets the new id right after calling this.
	 */
	public void releaseData() {
		if( mDatas != null )
			mDatas.clear();
		
		if(mAvailablePackages != null)
			mAvailablePackages.clear();
	}
	
	public int getPackageTime() {
		return mPackageTime;
	}

	public void setPackageTime(int packageTime) {
		this.mPackageTime = packageTime;
	}

	public ArrayList<Integer> getAvailablePackages() {
		return mAvailablePackages;
	}
}
