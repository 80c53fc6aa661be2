/*
 * Turns a point in time, given as a Date or milliseconds, into text.
 */
package com.fenlavo.T1Honeycomb.core;

import java.util.Date;

public interface DateTimeFormatter {
	String format(Date date);

	String format(long millis);
}
