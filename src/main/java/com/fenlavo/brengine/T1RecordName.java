package com.fenlavo.brengine;

/**
 * Out-parameter of ndkGetCurrentRecordName; nothing in the app reads it.
 */
public class T1RecordName {
}
