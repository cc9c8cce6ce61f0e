/*
 * Keeps a set of read topic ids in memory. The constructor loads them from the file, putReadData
 * and isExsit work on the set only, and nothing reaches the file until saveDataToFile writes the
 * whole set back.
 */
package com.calnelor.redian.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * The ids of the topics read in one list, kept per name in an app-private file through YKFile
 * ("read_<name>.txt", one id per line).
 */
public class YKTopicReadStore {
	private final String mFileName;
	private HashSet<String> mIds = new HashSet<String>();

	/** Loads the ids stored under name. */
	public YKTopicReadStore(Context context, String name) {
		mFileName = "read_" + name + ".txt";
		byte[] data = YKFile.read(mFileName);
		if (data != null) {
			for (String id : new String(data, StandardCharsets.UTF_8).split("\n")) {
				// Skips the empty piece after the final newline and any blank lines.
				if (id.length() > 0) {
					mIds.add(id);
				}
			}
		}
	}

	public void putReadData(String id) {
		mIds.add(id);
	}

	public boolean isExsit(String id) {
		return mIds.contains(id);
	}

	public void saveDataToFile(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String id : mIds) {
			sb.append(id).append('\n');
		}
		YKFile.save(mFileName, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Frees the memory; the file stays. */
	public void releaseData() {
		// A saveDataToFile after this hands YKFile an empty list.
		mIds.clear();
	}
}
