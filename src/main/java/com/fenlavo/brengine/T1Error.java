package com.fenlavo.brengine;

/**
 * Filled in by ndkGetLastError; 29 means the storage is out of space.
 */
public class T1Error {
	/**
	 * 29 means the storage is out of space; no other value is given a meaning here.
	 */
	public int errorCode;
}
