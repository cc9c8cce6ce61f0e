/*
 * Maps category IDs to fixed background colors. The table is filled once when the singleton is
 * built and is only read after that. getBgColor returns the stored color or 0 for any ID that is
 * not in the table.
 */
package com.calnelor.redian.model.managers;

import android.text.TextUtils;

import com.calnelor.redian.model.managers.base.YKManager;

import java.util.HashMap;

/**
 * 逻辑处理分类Manager
 *
 */
public class YKCategoryManager extends YKManager{

private static YKCategoryManager singleton = null;	
	
	/**
	 * Keys are category IDs as strings, such as "8", and values are packed color ints; not every
	 * number in the key range has an entry.
	 */
	private HashMap<String, Integer> mColorTable = new HashMap<String, Integer>();
	
	private static Object lock = new Object();
	
	public static YKCategoryManager getInstance(){
		synchronized (lock) {
			if(singleton == null){
				singleton = new YKCategoryManager();
			}
		}
		return singleton;
	}

	private YKCategoryManager() {
		mColorTable.put("8", 0xffa65353);
		mColorTable.put("11", 0xffafae56);
		mColorTable.put("9", 0xff71a2a3);
		mColorTable.put("5", 0xffe09462);
		mColorTable.put("14", 0xffda9a99);
		mColorTable.put("10", 0xff476783);
		mColorTable.put("12", 0xff89a289);
		mColorTable.put("4", 0xffb96b89);
		mColorTable.put("1", 0xff9f7eb3);
		mColorTable.put("3", 0xffce625f);
		mColorTable.put("2", 0xffbda881);		
		mColorTable.put("6", 0xff7c75a7);
	}
	
	/**
	 * Prints the requested ID to standard output on every call.
	 */
	public int getBgColor(String categoryID){
		System.out.println("YKCategoryManager getBgColor "+categoryID);
		// The lookup is done twice, once to test for null and once to unbox. For example, "8"
		// returns its stored color, while "7", "" or null return 0.
		if(!TextUtils.isEmpty(categoryID)&&mColorTable.get(categoryID)!=null)
			return mColorTable.get(categoryID);
		return 0;
	}

	
}
