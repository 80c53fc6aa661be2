package com.melneza.demuxplayer;

/**
 * A copy of some TS bytes waiting for the TSConsumer.
 */
class TSBuffer {
	byte[] data;
	int length;

	TSBuffer(int size) {
		data = new byte[size];
	}

	/** Copies at most the buffer's size. */
	void put(byte[] src, int off, int len) {
		// Bytes beyond the buffer's size are dropped, not carried into another buffer.
		length = Math.min(len, data.length);
		System.arraycopy(src, off, data, 0, length);
	}
}
