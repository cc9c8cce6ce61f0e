/*
 * Holds an in-memory list of discovery ads, fills it from YKDiscoveryADManager and mirrors the
 * first COUNT entries to a local cache file. refresh merges a server batch into the front of the
 * list, skipping IDs already held, then notifies the caller and only after that writes the cache.
 * loadData reads the cache back and appends it to the list. saveData and loadData share one
 * format: an int count followed by that many serialized YKAd objects.
 */
package com.calnelor.redian.activity;

import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKAd;
import com.calnelor.redian.model.managers.YKDiscoveryADCallback;
import com.calnelor.redian.model.managers.YKDiscoveryADManager;
import com.calnelor.redian.utils.YKFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class YKAdsLoader {

	private ArrayList<YKAd> mDatas;
	private static final String TAG = "YKAdsLoader";
	private static final String CACHE_NAME = "ads2-0";
	/**
	 * Cap on cached entries, and also the batch size at which refresh replaces the list instead of
	 * merging into it.
	 */
	public static final int COUNT = 20;

	public YKAdsLoader() {
		Log.d(TAG, "constructor");
		mDatas = new ArrayList<YKAd>();
	}

	public void refresh(final YKRecommendationLoaderCallback callback) {
		YKDiscoveryADManager manager = YKDiscoveryADManager.getInstnace();
		manager.requestDiscoveryAd(new YKDiscoveryADCallback() {
			@Override
			public void callback(YKResult result, ArrayList<YKAd> ads) {
				if (result.isSucceeded()) {
					System.out.println("ads size = " + ads.size());
					// A batch of 20 or more is treated as a fresh set, so the old ads are dropped;
					// a smaller batch is merged in front of what is already held.
					if (ads.size() >= COUNT) {
						mDatas.clear();
					}
					YKAdsLoader.this.addDatas(ads, false);
				}
				if (callback != null) {
					callback.onComplete(result);
				}
				// The save happens after the caller is notified, and only when the request
				// succeeded with at least one ad.
				if (result.isSucceeded() && ads.size() > 0) {
					YKAdsLoader.this.saveData();
				}
			}
		});
	}

	public ArrayList<YKAd> getData() {
		return mDatas;
	}

	public YKAd get(int index) {
		if (index >= 0 && index < mDatas.size()) {
			return mDatas.get(index);
		}
		return null;
	}

	public void saveData() {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] temp = null;
		try {
			int size = mDatas.size();
			if (size > COUNT) {
				size = COUNT;
			}
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			size = Math.min(size, COUNT);
			// With 25 ads held, the count 20 is written, followed by ads 0 to 19.
			oos.writeInt(size);
			for (int i = 0; i < size; i++) {
				YKAd item = this.mDatas.get(i);
				oos.writeObject(item);
			}
			temp = baos.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
		}

		YKFile.save(CACHE_NAME, temp);
	}

	public void loadData(YKRecommendationLoaderCallback callback) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;

		byte[] bytes = YKFile.read(CACHE_NAME);
		try {
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);

			int size = ois.readInt();

			// Items are appended without clearing the list first. A read or cast failure is
			// swallowed: ads read before the failure stay in the list, and the callback still
			// reports success.
			for (int i = 0; i < size; i++) {
				YKAd item = (YKAd) ois.readObject();
				this.mDatas.add(item);
				item.log();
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
		if (callback != null) {
			YKResult result = new YKResult();
			result.succeed();
			callback.onComplete(result);
		}
	}

	/**
	 * Held IDs go into a map first, so an incoming ad whose ID is already held, or that repeats
	 * earlier in the same batch, is skipped. With bBack false each new ad goes into the next front
	 * slot, so the batch keeps its own order above the old items: old [A,B] plus new [C,A,D]
	 * becomes [C,D,A,B].
	 */
	private void addDatas(ArrayList<YKAd> datas, boolean bBack) {
		HashMap<String, YKAd> hash = new HashMap<String, YKAd>();

		Iterator<YKAd> it = mDatas.iterator();

		while (it.hasNext()) {
			YKAd temp = it.next();
			hash.put(temp.getID(), temp);
		}

		int index = 0;
		it = datas.iterator();
		while (it.hasNext()) {
			YKAd temp = it.next();
			YKAd item = hash.get(temp.getID());
			if (item == null) {
				hash.put(temp.getID(), temp);
				if (bBack) {
					mDatas.add(temp);
				} else {
					mDatas.add(index++, temp);
				}
			}
		}
	}
	
	public void releaseData() {
		if(mDatas != null){
			mDatas.clear();
		}
	}
}
