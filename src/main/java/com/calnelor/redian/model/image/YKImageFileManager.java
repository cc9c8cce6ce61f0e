/*
 * Stores and reads raw image bytes on disk for YKImageManager, one file per URL. init must run
 * before getInstance returns anything. The file name is the 32-hex-digit MD5 of the URL, so any
 * URL maps to a fixed, path-safe name. saveImage writes a temp file and renames it over the
 * target, and readImage returns null instead of throwing on any problem.
 */
package com.calnelor.redian.model.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Disk cache of downloaded image data: one file per URL, named by the MD5 of the URL, in
 * "images" under the app cache dir.
 */
public class YKImageFileManager {

	private static final String TAG = "YKImageFileManager";

	/**
	 * Set only by init; a second call to init replaces it.
	 */
	private static YKImageFileManager mInstance;

	private File mDir;

	/** RedianApplication calls this at start. */
	public static void init(Context context) {
		mInstance = new YKImageFileManager(context);
	}

	/** null until init. */
	public static YKImageFileManager getInstance() {
		return mInstance;
	}

	private YKImageFileManager(Context context) {
		mDir = new File(context.getCacheDir(), "images");
		// Created when init runs; saveImage creates it again in case the cache dir has been
		// cleared since.
		mDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(mDir, hash(url));
	}

	/** Cached data for url, or null. */
	public byte[] readImage(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		File file = getFile(url);
		if (!file.isFile())
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file length up front, so the buffer does not need to grow while
			// reading.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] b = new byte[16384];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// A read error counts as a cache miss.
			return null;
		} finally {
			close(in);
		}
	}

	/** Stores data for url (written to a temp file first, so readers never see half a file). */
	public void saveImage(String url, byte[] data) {
		if (TextUtils.isEmpty(url) || data == null)
			return;
		mDir.mkdirs();
		File file = getFile(url);
		// The thread id in the name keeps two threads saving the same URL from writing into one
		// temp file.
		File tmp = new File(mDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			// Set to null so the finally block does not close it a second time.
			out = null;
			// If the rename fails, the temp file is deleted and the cache keeps whatever file was
			// already there.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			Log.w(TAG, "save failed for " + url, e);
			tmp.delete();
		} finally {
			close(out);
		}
	}

	private static String hash(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Each digest byte becomes two lowercase hex digits, so the 16 MD5 bytes give a
				// 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Used when MD5 or UTF-8 cannot be had: the hex of the String hash code.
			return Integer.toHexString(url.hashCode());
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

}
