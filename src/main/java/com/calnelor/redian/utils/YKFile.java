/*
 * Saves and loads whole byte arrays in app-private internal storage, with a .txt suffix forced
 * onto every name. setContext must run before save or read, because until then save returns
 * without writing and read returns null. Every exception is caught and dropped, so read also gives
 * null for a missing or unreadable file.
 */
package com.calnelor.redian.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class YKFile {
	private static final String TAG="YKFile";
	private static Context context=null;
	public static void setContext(Context ctx){
		context=ctx;
		Log.d(TAG, "init file");
	}
	public static void save(String fileName,byte[] buf){
		if(context==null||buf==null||context==null)return;
		// Both methods add the suffix the same way, so "a" and "a.txt" name the same file.
		if (!fileName.endsWith(".txt")) {
			fileName += ".txt";
		}
		FileOutputStream outStream=null;
		try {
			// MODE_PRIVATE overwrites any earlier content instead of appending to it.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outStream.write(buf);
		} catch (Exception e) {
		} finally {
			try {
				outStream.close();
			} catch (Exception e1) {
			}
		}
	}
	public static byte[] read(String fileName){
		if(context==null)return null;
		if (!fileName.endsWith(".txt")) {
			fileName += ".txt";
		}
		byte[] data = null;
		FileInputStream inStream=null;
		ByteArrayOutputStream outStream=null;
		try {
			inStream = context.openFileInput(fileName);
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
            int len = -1;
            while((len = inStream.read(buffer)) != -1){
                outStream.write(buffer, 0, len);
            }
           data = outStream.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				inStream.close();
				outStream.close();
			} catch (Exception e1) {
			}
		}
		return data;
	}
		
}
