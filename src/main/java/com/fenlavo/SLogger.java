package com.fenlavo;

import android.util.Log;

/**
 * Application log. i/w/e take printf-style formats; FUNCTION_START/RETURN/CALL trace a method with
 * its arguments. Each kind has its own switch, and a format that does not fit its arguments is
 * logged as it stands instead of throwing.
 */
public class SLogger {
	private static boolean useTraceLog = true;
	private static boolean useInfoLog = true;
	private static boolean useWarnLog = true;
	private static boolean useErrorLog = true;

	public static void setUseTraceLog(boolean use) { useTraceLog = use; }
	public static void setUseInfoLog(boolean use) { useInfoLog = use; }
	public static void setUseWarnLog(boolean use) { useWarnLog = use; }
	public static void setUseErrorLog(boolean use) { useErrorLog = use; }

	public static void FUNCTION_START(String tag, Object... args) {
		trace(tag, "START", args);
	}

	public static void FUNCTION_RETURN(String tag, Object... args) {
		trace(tag, "RETURN", args);
	}

	public static void FUNCTION_CALL(String tag, Object... args) {
		trace(tag, "CALL", args);
	}

	public static void i(String tag, String fmt, Object... args) {
		if (useInfoLog) Log.i(tag, format(fmt, args));
	}

	public static void w(String tag, String fmt, Object... args) {
		if (useWarnLog) Log.w(tag, format(fmt, args));
	}

	public static void e(String tag, String fmt, Object... args) {
		if (useErrorLog) Log.e(tag, format(fmt, args));
	}

	/**
	 * A first String argument followed by more arguments is a format; anything else is listed.
	 */
	private static void trace(String tag, String kind, Object[] args) {
		if (!useTraceLog) return;
		// On Android, entries 0 to 3 are the VM stack call, getStackTrace, trace and the FUNCTION_
		// method, so 4 is the traced method; an extra call level moves it.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuilder msg = new StringBuilder(kind).append(' ');
		if (stack.length > 4) msg.append(stack[4].getMethodName());
		// FUNCTION_START(tag, "id=%d", 5) logs "START method id=5"; a lone String is listed as it
		// stands, not formatted.
		if (args.length > 1 && args[0] instanceof String) {
			Object[] rest = new Object[args.length - 1];
			System.arraycopy(args, 1, rest, 0, rest.length);
			msg.append(' ').append(format((String) args[0], rest));
		} else {
			for (Object arg : args) msg.append(' ').append(arg);
		}
		// Trace lines go out at verbose level.
		Log.v(tag, msg.toString());
	}

	private static String format(String fmt, Object[] args) {
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			StringBuilder msg = new StringBuilder(String.valueOf(fmt));
			for (Object arg : args) msg.append(' ').append(arg);
			return msg.toString();
		}
	}
}
