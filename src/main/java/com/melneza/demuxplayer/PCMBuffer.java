package com.melneza.demuxplayer;

/**
 * count bytes of 16-bit PCM in data; a negative count asks the renderer to reset.
 */
class PCMBuffer {
	byte[] data;
	/**
	 * 0 never reaches the renderer, because AudioReader releases those buffers.
	 */
	int count;

	PCMBuffer(int size) {
		data = new byte[size];
	}
}
