/*
 * Handles broadcasts from the JPush SDK. Registration-ID broadcasts are ignored, and custom
 * messages and received notifications are only logged. When a notification is opened, its extra
 * payload is stored on YKActivityManager, the read state is reset to false, and the app restarts
 * at SplashActivity in a new task.
 */
package com.calnelor.redian.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.redian.activity.SplashActivity;
import com.calnelor.redian.activity.YKActivityManager;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册 ID 广播不做处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out
					.println("收到了自定义消息。消息内容是："
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			System.out.println("用户点击打开了通知");
			String type = bundle.getString(JPushInterface.EXTRA_EXTRA);
			
			YKActivityManager.getInstance().setNotificationInfo(type);
			Intent i = new Intent(context, SplashActivity.class);
			// A receiver's context is not an activity, so NEW_TASK is required; CLEAR_TASK, which
			// only works together with NEW_TASK, drops the existing back stack so the splash
			// screen starts fresh.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			AppUtil.saveReadState(context, false);

			context.startActivity(i);

		}
	}
}
