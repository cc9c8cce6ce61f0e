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
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache of downloaded image data: one file per URL, named by the MD5 of the URL, in
 * "images" under the app cache dir. Trimmed to MAX_SIZE (oldest first) at init.
 */
public class YKImageFileManager {

	private static final String TAG = "YKImageFileManager";
	private static final long MAX_SIZE = 50L * 1024 * 1024;

	private static YKImageFileManager mInstance;

	private File mDir;

	/** A second call is ignored unless it brings another cache dir (a new application, as in each Robolectric test). */
	public static synchronized void init(Context context) {
		if (context == null)
			return;
		Context app = context.getApplicationContext();
		final YKImageFileManager files = new YKImageFileManager(app != null ? app : context);
		if (mInstance != null && mInstance.mDir.equals(files.mDir))
			return;
		mInstance = files;
		new Thread("YKImageFileTrim") {
			public void run() {
				files.trim();
			}
		}.start();
	}

	/** null until init. */
	public static YKImageFileManager getInstance() {
		return mInstance;
	}

	private YKImageFileManager(Context context) {
		mDir = new File(context.getCacheDir(), "images");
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
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] b = new byte[16384];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			file.setLastModified(System.currentTimeMillis());
			return out.toByteArray();
		} catch (IOException e) {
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
		File tmp = new File(mDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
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

	public void deleteImage(String url) {
		if (!TextUtils.isEmpty(url))
			getFile(url).delete();
	}

	private void trim() {
		File[] files = mDir.listFiles();
		if (files == null)
			return;
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= MAX_SIZE)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (File f : files) {
			if (total <= MAX_SIZE)
				break;
			total -= f.length();
			f.delete();
		}
	}

	private static String hash(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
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
