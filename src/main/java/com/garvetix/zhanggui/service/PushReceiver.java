/*
 * Handles two push actions. A received custom message is rebroadcast in-process only while
 * MenuActivity.isForeground is true, and is otherwise dropped. An opened notification starts
 * PushInfoActivity with all the original extras. Any other action is ignored.
 */
package com.garvetix.zhanggui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.garvetix.zhanggui.activity.MenuActivity;

/**
 * 推送接收：自定义消息在首页显示时转给首页；点开通知时打开通知详情
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (MenuActivity.isForeground) {
				Intent msgIntent = new Intent(MenuActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(MenuActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				msgIntent.putExtra(MenuActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
				LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent info = new Intent(context, PushInfoActivity.class);
			info.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver's non-activity context.
			// CLEAR_TOP makes an existing PushInfoActivity in the task the top, finishing the
			// activities above it.
			info.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(info);
		}
	}
}
