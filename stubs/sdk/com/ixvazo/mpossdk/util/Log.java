package com.ixvazo.mpossdk.util;

/** Stand-in for the mPOS SDK's logger. */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String msg) {
		android.util.Log.i("mpossdk", msg);
	}
}
