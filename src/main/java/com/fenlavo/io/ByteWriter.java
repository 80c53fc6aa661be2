/*
 * Writes bytes and 16- or 32-bit values to the wrapped stream, lowest byte first.
 */
package com.fenlavo.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Little-endian writer to a stream.
 */
public class ByteWriter {
	protected OutputStream out;

	public ByteWriter(OutputStream out) {
		this.out = out;
	}

	public void write(int value) throws IOException {
		// Only the low eight bits are written: 0x1234 writes 0x34.
		out.write(value & 0xFF);
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		out.write(data, offset, length);
	}

	public void writeInt16LE(long value) throws IOException {
		write((int) value);
		write((int) (value >> 8));
	}

	public void writeInt32LE(long value) throws IOException {
		writeInt16LE(value);
		// Bits above 32 are dropped: 0x12345678 writes 78 56 34 12.
		writeInt16LE(value >> 16);
	}
}
