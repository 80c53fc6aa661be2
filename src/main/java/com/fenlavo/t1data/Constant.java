package com.fenlavo.t1data;

/**
 * Test switch: with useDuplicateChannel each channel is listed channelDupeCount more times.
 */
public final class Constant {
	public static boolean useDuplicateChannel = false;
	/**
	 * With 0, no extra copies are listed even when useDuplicateChannel is on.
	 */
	public static int channelDupeCount = 0;
}
