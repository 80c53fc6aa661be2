package com.fenlavo.brengine;

/**
 * Filled in by ndkGetFileProperty; duration is in seconds.
 */
public class T1RecFileProperty {
	/**
	 * Seconds: multiply by 1000 before Util.getDurationHMSString.
	 */
	public long duration;
}
