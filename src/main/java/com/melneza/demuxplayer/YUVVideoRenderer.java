package com.melneza.demuxplayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The player's renderer: draws the native player's YUV frames and passes TS to its demuxer.
 */
class YUVVideoRenderer extends GLES20VideoRenderer {
	private boolean surfaceCreated = false;

	@Override
	public YUVReader createReader() {
		return new YUVReader();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
		super.onSurfaceCreated(unused, eglConfig);
		// The flag is set under the monitor, and notifyAll wakes every waiting thread.
		synchronized (this) {
			surfaceCreated = true;
			notifyAll();
		}
	}

	/**
	 * Blocks until the GL surface exists.
	 */
	public synchronized void waitForSurfaceCreated() {
		// The loop covers spurious wakeups and returns at once if the surface already exists.
		while (!surfaceCreated) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, whether or not the surface exists.
				return;
			}
		}
	}

	/**
	 * Hands TS bytes to the native demuxer.
	 */
	native void demux(byte[] data, int off, int len);

	/**
	 * The next frame lays the viewport out again.
	 */
	void resetViewport() {
		viewportValid = false;
	}
}
