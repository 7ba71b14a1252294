package com.garvetix.zhanggui.trans;

/**
 * onTask runs on the worker thread of TransAsyn, and onResult then receives its return value on
 * the Handler's thread.
 */
public abstract class TransAsynListener {
	public abstract boolean onTask();

	public abstract void onResult(boolean btaskret);
}
