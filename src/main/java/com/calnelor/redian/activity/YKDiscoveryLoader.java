/*
 * Keeps the shared list of discovery items, pages it from YKRecommendationManager and caches the
 * first COUNT items on disk. refresh sends the first held ID as the since ID and merges the
 * results at the front. loadMore sends the last held ID as the before ID and appends the results.
 * Both notify the caller before saving. addDatas also assigns day labels: a merged item is
 * labelled only when no row holds its day yet, and a label moves to a newer row that is placed in
 * front. hasNew and getCount report what the last successful refresh brought, and loadData
 * restores the cache in the count-then-objects format that saveData writes.
 */
package com.calnelor.redian.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKDiscovery;
import com.calnelor.redian.model.managers.YKDiscoveryCallback;
import com.calnelor.redian.model.managers.YKRecommendationManager;
import com.calnelor.redian.utils.YKFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class YKDiscoveryLoader {

	private static YKDiscoveryLoader singleton = null;
	private static Object lock = new Object();
	private ArrayList<YKDiscovery> mDatas;
	private static final String TAG = "YKDiscoveryLoader";
	private static final String CACHE_NAME = "discovery2"  + "—" + 0;
	public static final int COUNT = 20;
	/**
	 * Count reported by the last successful refresh; loadMore leaves it unchanged.
	 */
	private int mUpdateCount;
	/**
	 * Becomes true when a successful refresh returns at least one item.
	 */
	private boolean isNew;

	public static YKDiscoveryLoader getInstance() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new YKDiscoveryLoader();
			}
		}
		return singleton;
	}

	public YKDiscoveryLoader() {
		Log.d(TAG, "constructor");
		mDatas = new ArrayList<YKDiscovery>();
	}

	public boolean hasNew() {
		return isNew;
	}

	public void resetHasNew() {
		isNew = false;
	}

	public int getCount() {
		return mUpdateCount;
	}

	public void refresh(final YKRecommendationLoaderCallback callback) {
		// The first held item's ID is sent as the since ID; when the list is empty, an empty
		// string is sent instead.
		String sinceID = "";
		if (mDatas.size() > 0) {
			YKDiscovery item = mDatas.get(0);
			sinceID = item.getID();
		}
		YKRecommendationManager.getInstance().requestDiscovery(null, sinceID, new YKDiscoveryCallback() {
			@Override
			public void callback(YKResult result, ArrayList<YKDiscovery> list, int count) {
				if (result.isSucceeded()) {
					mUpdateCount = count;
					// Stays set until resetHasNew or releaseData.
					if (list.size() > 0) {
						isNew = true;
					}
					// A batch of COUNT or more replaces the list, and the old rows' day labels go
					// with them; a smaller batch is merged in front of what is held.
					if (list.size() >= COUNT) {
						mDatas.clear();
					}
					YKDiscoveryLoader.this.addDatas(list, false);
				}
				if (callback != null) {
					callback.onComplete(result);
				}
				if (result.isSucceeded() && list.size() > 0) {
					YKDiscoveryLoader.this.saveData();
				}
			}
		});
	}

	public void loadMore(final YKRecommendationLoaderCallback callback) {
		String beforeID = "";
		if (mDatas.size() > 0) {
			YKDiscovery item = mDatas.get(mDatas.size() - 1);
			beforeID = item.getID();
		}
		YKRecommendationManager.getInstance().requestDiscovery(beforeID, null, new YKDiscoveryCallback() {
			@Override
			public void callback(YKResult result, ArrayList<YKDiscovery> list, int count) {
				// The size taken before appending decides whether the cached prefix has changed.
				int before = mDatas.size();
				if (result.isSucceeded()) {
					YKDiscoveryLoader.this.addDatas(list, true);
				}
				if (callback != null) {
					callback.onComplete(result);
				}
				// The cache holds only the first COUNT items, and appended items land after them,
				// so a save is needed only when fewer than COUNT were held. With 15 held and 10
				// appended, items 15 to 19 now enter the cache. With 20 held, nothing cached
				// changes.
				if ((result.isSucceeded()) && (before < COUNT)) {
					YKDiscoveryLoader.this.saveData();
				}
			}
		});
	}

	public ArrayList<YKDiscovery> getData() {
		return mDatas;
	}

	public YKDiscovery get(int index) {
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
			oos.writeInt(size);
			for (int i = 0; i < size; i++) {
				YKDiscovery item = this.mDatas.get(i);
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

			// Items are appended without clearing the list and keep their stored day labels. A
			// read or cast failure is swallowed, and the callback still reports success.
			for (int i = 0; i < size; i++) {
				YKDiscovery item = (YKDiscovery) ois.readObject();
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

	private void addDatas(ArrayList<YKDiscovery> datas, boolean bBack) {
		HashMap<String, YKDiscovery> hash = new HashMap<String, YKDiscovery>();
		// mDate lists the day labels already in use, and labelled maps each label to the row that
		// held it before this merge.
		ArrayList<String> mDate = new ArrayList<String>();
		HashMap<String, YKDiscovery> labelled = new HashMap<String, YKDiscovery>();

		Iterator<YKDiscovery> it = mDatas.iterator();

		while (it.hasNext()) {
			YKDiscovery temp = it.next();
			hash.put(temp.getID(), temp);
			if (!TextUtils.isEmpty(temp.getmDate())) {
				mDate.add(temp.getmDate());
				labelled.put(temp.getmDate(), temp);
			}
		}

		int index = 0;
		it = datas.iterator();
		while (it.hasNext()) {
			YKDiscovery temp = it.next();
			YKDiscovery item = hash.get(temp.getID());
			if (item == null) {
				hash.put(temp.getID(), temp);
				String nowDate = time2Date(temp.getCreatedAt());
				// A newer item put in front takes its day's label from the older row.
				if (!bBack && labelled.containsKey(nowDate)) {
					labelled.remove(nowDate).setmDate(null);
					mDate.remove(nowDate);
				}
				// A day gets a label only when no row holds it. labelled is not updated here, so
				// within one batch the first item of a day takes the label and later items of that
				// day find it in mDate and stay unlabelled. Example: B holds the label for day D
				// and refresh brings A from day D, so B loses the label and A gets it; if loadMore
				// then brings C from day D, C stays unlabelled.
				if (!(TextUtils.isEmpty(nowDate) || mDate.contains(nowDate))) {
					mDate.add(nowDate);
					temp.setmDate(nowDate);
				}
				// When prepending, new items fill successive front slots, so the batch keeps its
				// order above the old rows.
				if (bBack) {
					mDatas.add(temp);
				} else {
					mDatas.add(index++, temp);
				}
			}
		}
	}

	@SuppressLint({ "SimpleDateFormat" })
	private String time2Date(long createdAt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  EEEE");
		// createdAt is in seconds; multiplying by 1000 gives the milliseconds the formatter
		// expects. The pattern yields the day plus the weekday name, in the device's default
		// locale and time zone.
		long seconds = createdAt * 1000;
		return format.format(Long.valueOf(seconds));
	}
	
	public void releaseData() {
		if(mDatas != null){
			mDatas.clear();
		}
		isNew = false;
	}
}
