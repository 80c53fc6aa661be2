/*
 * Moves queued TS buffers into the renderer's demuxer and back to the free pool.
 */
package com.melneza.demuxplayer;

/**
 * Hands the queued TS to the renderer's demuxer on its own thread, until stop().
 */
class TSConsumer implements Runnable {
	private final TSBufferManager tsBufferManager;
	private final YUVVideoRenderer videoRenderer;
	private volatile boolean stopped = false;

	TSConsumer(TSBufferManager tsBufferManager, YUVVideoRenderer videoRenderer) {
		this.tsBufferManager = tsBufferManager;
		this.videoRenderer = videoRenderer;
	}

	public void run() {
		while (!stopped) {
			TSBuffer buffer = tsBufferManager.dequeue();
			if (buffer == null) {
				try {
					// With nothing queued it polls every 10 ms, so when idle stop() is seen after
					// at most one pause.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				continue;
			}
			videoRenderer.demux(buffer.data, 0, buffer.length);
			// Released after demux returns, so it cannot be refilled while being read.
			tsBufferManager.release(buffer);
		}
	}

	void stop() {
		stopped = true;
	}
}
