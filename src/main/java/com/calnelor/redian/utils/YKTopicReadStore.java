package com.calnelor.redian.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The ids of the topics read in one list, kept per name in an app-private file
 * ("read_<name>.txt", one id per line). Only the newest MAX_COUNT ids are kept.
 */
public class YKTopicReadStore {
	private static final int MAX_COUNT = 500;

	private final String mFileName;
	private LinkedHashSet<String> mIds = new LinkedHashSet<String>();

	/** Loads the ids stored under name. */
	public YKTopicReadStore(Context context, String name) {
		mFileName = "read_" + name + ".txt";
		if (context == null) {
			return;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(mFileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					mIds.add(line);
				}
			}
		} catch (Exception e) {
			// No file yet: nothing read.
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void putReadData(String id) {
		if (id == null || id.length() == 0) {
			return;
		}
		// Re-adding moves the id to the newest end.
		mIds.remove(id);
		mIds.add(id);
		Iterator<String> it = mIds.iterator();
		while (mIds.size() > MAX_COUNT && it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	public boolean isExsit(String id) {
		return id != null && mIds.contains(id);
	}

	public void saveDataToFile(Context context) {
		if (context == null) {
			return;
		}
		OutputStream out = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (String id : mIds) {
				sb.append(id).append('\n');
			}
			out = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
			out.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** Frees the memory; the file stays. */
	public void releaseData() {
		mIds.clear();
	}
}
