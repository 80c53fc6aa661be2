package com.melneza.demuxplayer;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A fixed pool of PCM buffers: the reader acquires a free one, fills it and enqueues it; the
 * renderer dequeues it, plays it and releases it back to the pool.
 */
class PCMBufferManager {
	/**
	 * Lock-free queues shared by the reader and renderer threads; the pool size stays as built.
	 */
	private final ConcurrentLinkedQueue<PCMBuffer> free = new ConcurrentLinkedQueue<PCMBuffer>();
	private final ConcurrentLinkedQueue<PCMBuffer> filled = new ConcurrentLinkedQueue<PCMBuffer>();

	PCMBufferManager(int bufferSizeInBytes, int numberOfBuffers) {
		for (int i = 0; i < numberOfBuffers; i++) {
			free.add(new PCMBuffer(bufferSizeInBytes));
		}
	}

	/** null when every buffer is in use */
	PCMBuffer acquire() {
		// Never blocks, so the caller must wait and retry.
		return free.poll();
	}

	void enqueue(PCMBuffer buffer) {
		filled.add(buffer);
	}

	/** null when nothing is waiting to be played */
	PCMBuffer dequeue() {
		return filled.poll();
	}

	void release(PCMBuffer buffer) {
		free.add(buffer);
	}

	/** Drops everything waiting to be played. */
	void clear() {
		PCMBuffer buffer;
		// Filled buffers go back to free, so the pool keeps every buffer.
		while ((buffer = filled.poll()) != null) {
			free.add(buffer);
		}
	}
}
