/*
 * Runs a TransAsynListener task off the calling thread and reports the result back through a
 * Handler. The constructor builds the Handler on the current thread's Looper, then starts a worker
 * that calls onTask, stores its boolean in btaysnret and posts message 0, which makes the Handler
 * call onResult with that value.
 */
package com.garvetix.zhanggui.trans;

import android.os.Handler;
import android.os.Message;

public class TransAsyn {
	// 异步回调线程处理：启动异步线程，
	Handler callbackHandler = null;
	TransAsynListener listenCallBack = null;

	boolean btaysnret = false;

	public TransAsyn(TransAsynListener listen) {

		this.listenCallBack = listen;

		// The Handler is created before the worker starts, so callBack can post to it.
		callbackHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						funcThreadCallBack();
						break;
					}
				}
			}
		};

		// 启动多线程，
		Thread handleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				funcThreadProcess();
			}
		});
		handleThread.start();

	}

	private void funcThreadCallBack() {
		listenCallBack.onResult(btaysnret);
	}

	private void funcThreadProcess() {

		btaysnret = listenCallBack.onTask();

		// 执行完毕回调显示
		callBack();
	}

	public void callBack() {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = null;

		callbackHandler.sendMessage(msg);
	}

}
