/*
 * Initialises app-wide services when the process starts: the shared context holder, push
 * messaging, device info, file and image managers, and the tracker, which records an app-open
 * event right away. It then installs a default uncaught-exception handler. That handler logs the
 * crash, schedules a relaunch of the splash activity about 100 ms later through AlarmManager,
 * finishes every activity tracked by YKActivityManager and kills the process.
 */
package com.calnelor.redian;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.model.image.YKImageFileManager;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.YKDeviceInfo;
import com.calnelor.redian.utils.YKFile;

public class RedianApplication extends Application {
	
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	}; 
	@Override
	public void onCreate() {
		super.onCreate();
		//必须调用该初始化
		AppContext.init(this);
		// 初始化极光推送
		JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		//使Context关联到sdk
		YKDeviceInfo.init(this);
		YKFile.setContext(this);
		YKImageFileManager.init(this);
		YKImageManager.init(this);
		
		TrackManager.init(this);
		// The open event is sent with nothing after the isnotification= query key.
		TrackManager.getInstance().addTrack(CountUrl.APP_OPEN);
		cauchException();
	}
	private PendingIntent restartIntent;
	private MyUncaughtExceptionHandler uncaughtExceptionHandler;
	
	/**
	 * Builds the relaunch PendingIntent once and keeps it in restartIntent, which the handler
	 * reads at crash time, then replaces the default handler for every thread.
	 */
	private void cauchException() {
		Intent intent = new Intent();
		intent.setClassName("com.calnelor.fmyoudian", "com.calnelor.redian.activity.SplashActivity");
		restartIntent = PendingIntent.getActivity(getApplicationContext(),
				-1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		uncaughtExceptionHandler = new MyUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}
	 
	 private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		 @Override
		 public void uncaughtException(Thread thread, Throwable ex) {
		 Log.e("RedianApplication", "uncaught exception in " + thread.getName(), ex);
		 	//重新启动应用
		 AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 // The alarm is set with RTC for wall-clock now + 100 ms; the process is killed right
		 // after, so the relaunch is left to the alarm service.
		 mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, restartIntent); 
		 //结束所有的activity
		 YKActivityManager.getInstance().finishAllActivity();
		 //退出程序
		 finishProgram();
		 }
	 }
	
	/**
	 * Kills the current process by its own pid, then calls System.exit(0).
	 */
	public void finishProgram() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
}
