/*
 * Reads unsigned bytes and 16- or 32-bit integers from a window of a byte array, advancing a
 * shared cursor after each read. Every method checks that the whole value fits before the window's
 * end and otherwise throws IOException with the cursor unchanged.
 */
package com.fenlavo.io;

import java.io.IOException;

public class ByteArrayReader {
	protected byte[] array;
	protected int pos;
	protected int arrayOffset;
	protected int arrayLength;
	
	public ByteArrayReader(byte[] array) {
		this.array = array;
		this.pos = 0;
		this.arrayOffset = 0;
		this.arrayLength = array.length;
	}
	
	/**
	 * The cursor starts at offset and the window ends at offset + length, so offset 2 and length 3
	 * allow reads at positions 2 to 4.
	 */
	public ByteArrayReader(byte[] array, int offset, int length) {
		this.array = array;
		this.pos = offset;
		this.arrayOffset = offset;
		this.arrayLength = length;
	}
	
	public int read() throws IOException {
		int value;
		
		if ((this.arrayOffset + this.arrayLength) < (this.pos + 1)) {
			throw (new IOException());
		}
		
		value = array[pos] & 0xFF;

		pos = pos + 1;
		
		return value;
	}
	
	public long readInt16() throws IOException {
		long value1,value2;
		
		if ((this.arrayOffset + this.arrayLength) < (this.pos + 2)) {
			throw (new IOException());
		}
		
		value1 = array[pos] & 0xFF;
		value2 = array[pos+1] & 0xFF;

		pos = pos + 2;
		
		// Big-endian: bytes 0x12, 0x34 give 0x1234.
		return (value1 << 8) + value2;
	}

	public long readSignedInt16() throws IOException {
		long value1, value2, returnValue;

		if ((this.arrayOffset + this.arrayLength) < (this.pos + 2)) {
			throw (new IOException());
		}

		value1 = array[pos] & 0xFF;
		value2 = array[pos + 1] & 0xFF;

		pos = pos + 2;
		returnValue = ((value1 << 8) + value2);
		// Two's-complement fix-up: bytes 0xFF, 0xFE give 65534, which becomes -2.
		if (returnValue > 32767) {
			returnValue -= 65536;
		}
		return returnValue;
	}
	
	public long readInt32() throws IOException {
		long value1,value2,value3,value4;
		
		if ((this.arrayOffset + this.arrayLength) < (this.pos + 4)) {
			throw (new IOException());
		}
		
		value1 = array[pos] & 0xFF;
		value2 = array[pos+1] & 0xFF;
		value3 = array[pos+2] & 0xFF;
		value4 = array[pos+3] & 0xFF;
		pos = pos + 4;
		
		// Returned as long so values at or above 0x80000000 stay positive.
		return (value1 << 24) + (value2 << 16) + (value3 << 8) + value4;
	}
	
	public long readInt16LE() throws IOException {
		long value1,value2;
		
		if ((this.arrayOffset + this.arrayLength) < (this.pos + 2)) {
			throw (new IOException());
		}
		
		value1 = array[pos] & 0xFF;
		value2 = array[pos+1] & 0xFF;

		pos = pos + 2;
		
		// Little-endian: bytes 0x34, 0x12 give 0x1234.
		return (value2 << 8) + value1;
	}
}
