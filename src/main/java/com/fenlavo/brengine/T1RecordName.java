package com.fenlavo.brengine;

/**
 * Filled in by ndkGetCurrentRecordName.
 */
public class T1RecordName {
	public String name;
}
