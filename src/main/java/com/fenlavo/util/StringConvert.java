/*
 * Turns byte arrays into Java strings using one process-wide character set chosen by
 * setCharacterSet. Three names select dedicated routines; any other goes to the JDK decoder, and
 * an unsupported one is logged and yields an empty string.
 */
package com.fenlavo.util;

import com.fenlavo.brengine.ARIBString;

import java.io.UnsupportedEncodingException;

public class StringConvert {
	static String charSet = "ISO-8859-1";

	public static void setCharacterSet(String s) {
		charSet = s;
	}
	
	public static String byteToString(byte[] byteData)  {
		String retVal;
		
		try {
			if (charSet.equals("ISO-8859-1")) {
				retVal = Iso8859_1ToUtf(byteData);
			} else if (charSet.equals("ARIB")) {
				retVal = ARIBString.aribToUtf(byteData);
			} else if (charSet.equals("UTF-16-Taiwan")) {
				retVal = TaiwanToUtf(byteData);
			} else {
				retVal = new String(byteData, charSet);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("StringConvert", "UnsupportedEncoding: " + charSet);
			e.printStackTrace();
			retVal = new String();
		}
		return retVal;
	}
	
	/**
	 * Maps a signed byte to 0 to 255, so -1 becomes 255.
	 */
	private static int getUnsignedNum(byte signedNum) {
		int unsignedNum = signedNum;
		if (unsignedNum < 0) {
			unsignedNum += 256;
		}
		return unsignedNum;
	}

	/**
	 * Stops at the first zero byte and drops bytes 0x01 to 0x1F and 0x7F to 0x9F; for example 41
	 * 0A 42 00 43 decodes to "AB".
	 */
	private static String Iso8859_1ToUtf(byte[] byteData) throws UnsupportedEncodingException  {
		byte[] tmp = new byte[byteData.length];
		int readIndex, writeIndex, num;
		for (readIndex = 0, writeIndex = 0; readIndex < byteData.length; ) {
			if (byteData[readIndex] == 0) {
				break;
			}
			num = getUnsignedNum(byteData[readIndex]);
			if ((num>=0x20 && num<=0x7E) || (num>=0xA0)) {
				tmp[writeIndex++] = byteData[readIndex++];
			} else {
				readIndex++;
			}
		}
		return new String(tmp, 0, writeIndex,"ISO-8859-1");
	}

	/**
	 * Reads the bytes as big-endian UTF-16 units, rewriting markers found at a unit's high byte:
	 * 0x20 becomes 0x00, F0 plus any byte becomes a space, and E0 8A becomes a carriage return.
	 * For example 4E 2D F0 41 E0 8A gives units 4E2D, 0020, 000D, and a zero byte anywhere ends
	 * the string.
	 */
	private static String TaiwanToUtf(byte[] byteData) throws UnsupportedEncodingException  {
		byte[] tmp = new byte[byteData.length];
		int readIndex, writeIndex;
		int index = 1; // start with 1 for odd/even check

		for (readIndex = 0, writeIndex = 0; readIndex < byteData.length; ){
			if (writeIndex >= tmp.length){
				break;
			}
			if (byteData[readIndex] == 0){
				break;
			}
			// index is even exactly when readIndex sits on a unit's high byte; the two-byte
			// branches add one more so parity stays aligned.
			index++;
			if (index%2 == 0 && byteData[readIndex]==0x20){
				tmp[writeIndex++] = 0x00;
				readIndex++;
			} else if (index%2 == 0 && byteData[readIndex]==(byte)0xf0 && readIndex + 1 < byteData.length){
				// 0x0020 == SPACE
				tmp[writeIndex++] = 0x00;
				tmp[writeIndex++] = 0x20;
				index++;
				readIndex += 2;
			} else if ((index%2 == 0) && (byteData[readIndex] == (byte)0xe0) && (readIndex + 1 < byteData.length) && (byteData[readIndex+1]==(byte)0x8a)){
				// 0x000D == new line
				tmp[writeIndex++] = 0x00;
				tmp[writeIndex++] = 0x0D;
				index++;
				readIndex += 2;
			} else {
				tmp[writeIndex++] = byteData[readIndex++];
			}
		}
		return new String(tmp, 0, writeIndex,"UTF-16");
	}
}
