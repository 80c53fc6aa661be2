/*
 * Holds the shared log tag and two mutable air-time settings.
 */
package com.fenlavo.T1Honeycomb.core;

public final class Constant {
	public static final String LogTAG = "T1Honeycomb.core";

	public static boolean displayDetectedAirTime = false;   
	public static long airTimeShiftMilli = 0;
 
}
