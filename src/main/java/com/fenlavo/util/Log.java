package com.fenlavo.util;

/**
 * Log for the engine-side classes, through android.util.Log.
 */
public class Log {
	/**
	 * Only info, warn and error levels are offered here.
	 */
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
