package com.fenlavo.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian reader over a stream; reading past the end of the data throws IOException.
 */
public class ByteReader {
	protected InputStream in;

	public ByteReader(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		int value = in.read();
		if (value < 0) {
			// End of data throws rather than returning -1, so no caller mistakes it for a byte.
			throw (new IOException());
		}
		return value;
	}

	/**
	 * Fills the whole array.
	 */
	public void read(byte[] data) throws IOException {
		int done = 0;
		while (done < data.length) {
			// in.read may fill less than asked, so the loop goes on until the array is full.
			int count = in.read(data, done, data.length - done);
			if (count < 0) {
				throw (new IOException());
			}
			done += count;
		}
	}

	public long readInt16LE() throws IOException {
		long value1 = read();
		long value2 = read();
		// Bytes 0x34 0x12 give 0x1234.
		return (value2 << 8) + value1;
	}

	public long readInt32LE() throws IOException {
		// Unsigned: 0xFFFFFFFF stays 4294967295.
		long low = readInt16LE();
		long high = readInt16LE();
		// Unsigned: 0xFFFFFFFF stays 4294967295.
		return (high << 16) + low;
	}
}
