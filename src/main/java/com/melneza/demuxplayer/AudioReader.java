package com.melneza.demuxplayer;

/**
 * Fills free PCM buffers with the decoder's audio and queues them for the AudioRenderer, until
 * stop().
 */
class AudioReader implements Runnable {
	private final PCMBufferManager pcmBufferManager;
	/**
	 * volatile, so stop() from another thread ends the loop.
	 */
	private volatile boolean stopped = false;

	AudioReader(PCMBufferManager pcmBufferManager) {
		this.pcmBufferManager = pcmBufferManager;
	}

	/**
	 * Copies decoded PCM into data and returns the byte count: 0 when none is ready, negative when
	 * the audio was reset.
	 */
	private native int NDKreadPCM(byte[] data);

	public void run() {
		while (!stopped) {
			PCMBuffer buffer = pcmBufferManager.acquire();
			if (buffer != null) {
				buffer.count = NDKreadPCM(buffer.data);
				// Negative counts are queued too: they tell the renderer to reset.
				if (buffer.count != 0) {
					pcmBufferManager.enqueue(buffer);
					continue;
				}
				// No PCM was ready: the buffer goes back to the pool, and the thread waits 10 ms.
				pcmBufferManager.release(buffer);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	void stop() {
		stopped = true;
	}
}
