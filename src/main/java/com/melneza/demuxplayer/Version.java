package com.melneza.demuxplayer;

/**
 * Version of the player's Java side.
 */
public class Version {
	/**
	 * The Java side's version, as a fixed string.
	 */
	private static final String VERSION = "1.0";

	/**
	 * Always returns the same constant; no native call is made.
	 */
	public static String getVersion() {
		return VERSION;
	}
}
