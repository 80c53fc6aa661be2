package com.melneza.demuxplayer;

import java.nio.ByteBuffer;

/**
 * A frame as MgGLYUVShader draws it: the picture's planes and size, the display aspect ratio and
 * the size of the surface it goes to.
 */
abstract class YUVVideoFrame {
	abstract int getSerial();
	abstract int getVideoWidth();
	abstract int getVideoHeight();
	abstract int getSurfaceWidth();
	abstract int getSurfaceHeight();
	/**
	 * The display ratio is aspectW:aspectH, which may differ from the pixel size, e.g. a 720x576
	 * picture shown at 16:9.
	 */
	abstract float getAspectW();
	abstract float getAspectH();
	abstract ByteBuffer getYBuffer();
	abstract ByteBuffer getUBuffer();
	abstract ByteBuffer getVBuffer();
}
