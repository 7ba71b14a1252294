/*
 * Process-wide singleton that keeps receivers with their filters. On send, it picks the receivers
 * whose filter lists the intent's action and posts each onReceive to the main looper.
 * Registration, removal and matching share one lock, while delivery runs later on the main thread,
 * outside that lock.
 */
package com.garvetix.zhanggui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内广播：只发给本进程中注册的接收者，在主线程上送达
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;
	private final Context appContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Insertion-ordered, so posts go out in registration order. Registering the same receiver
	 * again replaces its filter instead of adding a second entry.
	 */
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

	private LocalBroadcastManager(Context context) {
		appContext = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the first caller's activity is not retained; later
			// calls ignore their context argument.
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	/** @return 是否有接收者匹配 */
	public synchronized boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		for (Map.Entry<BroadcastReceiver, IntentFilter> e : receivers.entrySet()) {
			// Matches on the action only; categories, data and type in the filter are not checked.
			if (e.getValue().hasAction(intent.getAction())) {
				matched.add(e.getKey());
			}
		}
		for (final BroadcastReceiver receiver : matched) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					receiver.onReceive(appContext, intent);
				}
			});
		}
		// True means deliveries were queued, not that any onReceive has run yet, even when this is
		// called on the main thread.
		return !matched.isEmpty();
	}
}
