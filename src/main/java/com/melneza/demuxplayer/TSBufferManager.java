package com.melneza.demuxplayer;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A fixed pool of TS buffers passed from writeTS() to the TSConsumer.
 */
class TSBufferManager {
	/**
	 * A fixed pool: once all buffers are queued, acquire returns null until the consumer releases
	 * one.
	 */
	private final ConcurrentLinkedQueue<TSBuffer> free = new ConcurrentLinkedQueue<TSBuffer>();
	private final ConcurrentLinkedQueue<TSBuffer> filled = new ConcurrentLinkedQueue<TSBuffer>();

	TSBufferManager(int bufferSize, int numberOfBuffers) {
		for (int i = 0; i < numberOfBuffers; i++) {
			free.add(new TSBuffer(bufferSize));
		}
	}

	/** null when every buffer is in use */
	TSBuffer acquire() {
		return free.poll();
	}

	void enqueue(TSBuffer buffer) {
		filled.add(buffer);
	}

	/**
	 * null when nothing is waiting.
	 */
	TSBuffer dequeue() {
		return filled.poll();
	}

	void release(TSBuffer buffer) {
		free.add(buffer);
	}
}
