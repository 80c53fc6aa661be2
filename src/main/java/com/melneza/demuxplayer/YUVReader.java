package com.melneza.demuxplayer;

import java.nio.ByteBuffer;

/**
 * The decoder's current picture: read() takes the newest frame from the native player (its serial
 * changes with each new frame), and the getters give what that read left.
 */
class YUVReader {
	/**
	 * No Java code here writes these fields; they hold what the last successful read() left.
	 */
	protected int serial;
	protected int width;
	protected int height;
	protected float aspectW;
	protected float aspectH;
	protected ByteBuffer yBuffer;
	protected ByteBuffer uBuffer;
	protected ByteBuffer vBuffer;

	/**
	 * Returns false when no frame has been decoded yet.
	 */
	native boolean read();

	/**
	 * A serial that differs from the last one seen means a new frame.
	 */
	int getSerial() { return serial; }
	int getWidth() { return width; }
	int getHeight() { return height; }
	float getAspectW() { return aspectW; }
	float getAspectH() { return aspectH; }
	ByteBuffer getYBuffer() { return yBuffer; }
	ByteBuffer getUBuffer() { return uBuffer; }
	ByteBuffer getVBuffer() { return vBuffer; }
}
