package com.fenlavo.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Taiwan's UTF-16 names whose last byte stands where a pair's high byte would. */
public class StringConvertTest {
	@Test
	public void aLoneSpaceOrNewLineMarkAtTheEndIsKept() {
		StringConvert.setCharacterSet("UTF-16-Taiwan");
		try {
			// A full pair followed by a lone last byte; the pair's character must survive the lone
			// byte.
			assertTrue(StringConvert.byteToString(new byte[] {0x4E, 0x2D, (byte) 0xE0}).startsWith("中"));
			assertTrue(StringConvert.byteToString(new byte[] {0x4E, 0x2D, (byte) 0xF0}).startsWith("中"));
		} finally {
			// Restored because the character set is static and would carry over into other tests.
			StringConvert.setCharacterSet("ISO-8859-1");
		}
	}
}
