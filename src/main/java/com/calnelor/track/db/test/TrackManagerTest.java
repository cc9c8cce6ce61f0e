/*
 * Manual check of TrackManager. It initialises the manager and adds 110 tracks, each made from one
 * base URL plus its index. Then, on a background thread, it waits ten seconds and prints every URL
 * that queryTrack returns.
 */
package com.calnelor.track.db.test;

import android.content.Context;

import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.track.manager.TrackModel;

import java.util.ArrayList;

public class TrackManagerTest {
	
	private Context mContext;
	
	public TrackManagerTest(Context context){
		mContext=context;
	}

	public void test(){
		TrackManager.init(mContext);
		testinsert();
		queryResult();
	}
	
	
	
	private void testinsert() {
		String url="http://www.baidu.com/";
		for(int i=0; i<110; i++)
		{
			TrackManager.getInstance().addTrack(url+i);
		}
	}

	private void queryResult(){
		new Thread(){
		public void run()
		{
			try {
				// This fixed wait is the only ordering between the inserts and the query.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
			
			ArrayList<TrackModel> result=TrackManager.getInstance().queryTrack(mContext);
		System.out.println("==========start=======");
		for(int i=0; i<result.size(); i++){
			TrackModel trackModel=result.get(i);
			System.out.println("===="+trackModel.url+"   ");
		}
		System.out.println("========end=========");
		}
	}.start();
	}
	
}
