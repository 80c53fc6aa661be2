/*
 * Buffers USB input on a background thread that fills free 8192-byte buffers from bufferPool with
 * receiver.read and queues them on bufferQueue, so buffers circulate between the two queues
 * instead of being reallocated. Consumers poll without blocking and either copy a packet out or
 * borrow the buffer and hand it back.
 */
package com.fenlavo.usbhost;

import com.fenlavo.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class BufferedUsbInputStream {
	static final String TAG = "BufferedUsbInputStream";

	protected UsbReceiver receiver;

	public class MyByteBuffer {
		public byte[] buffer;
		public int length;
	}
	
	protected LinkedBlockingQueue<MyByteBuffer> bufferPool = new LinkedBlockingQueue<MyByteBuffer>();
	static final int packetBufferSize = 8192;

	protected LinkedBlockingQueue<MyByteBuffer> bufferQueue = new LinkedBlockingQueue<MyByteBuffer>();

	protected volatile boolean bExit = false;

	public BufferedUsbInputStream(UsbReceiver recv) {
		receiver = recv;
		populatePool(64);
	}
	
	protected void populatePool(int howMany)
	{
		for (int i = 0; i < howMany; i++) {
			MyByteBuffer bb = new MyByteBuffer();
			bb.buffer = new byte[packetBufferSize];
			bb.length = packetBufferSize;
			bufferPool.add(bb);
		}
	}
	
	/**
	 * Returns null when nothing is queued; the caller owns the buffer, must read only its first
	 * length bytes, and must pass it to recyclePacketBuffer for it to be reused.
	 */
	public MyByteBuffer getPacketBuffer()
	{
		return bufferQueue.poll();
	}
	
	public void recyclePacketBuffer(MyByteBuffer bb)
	{
		bufferPool.add(bb);
	}

	/**
	 * Copies exactly length bytes, so a 512-byte read yields a 512-byte array, and returns the
	 * buffer to the pool at once.
	 */
	public byte[] getPacket() {
		byte[] retBuffer = null;
		MyByteBuffer bb = bufferQueue.poll();
		if (bb != null) {
			retBuffer = new byte[bb.length];
			System.arraycopy(bb.buffer, 0, retBuffer, 0, bb.length);
			bufferPool.add(bb);
		}
		return retBuffer;
	}

	Runnable bufferingLoop = new Runnable() {
		public void run() {
			while (!bExit) {
				MyByteBuffer bb = bufferPool.poll();
				// An empty pool grows by 8 new buffers rather than waiting, so memory keeps
				// growing while consumers fall behind.
				if (bb == null)  {
					Log.i(TAG, "populate buffer pool +8");
					populatePool(8);
					bb = bufferPool.poll();
				}
				int len = receiver.read(bb.buffer);
				if (len > 0) {
					bb.length = len;
					bufferQueue.add(bb);
				} else {
					bufferPool.add(bb);
				}
			}
			Log.i(TAG, "BufferedUsbInputStream stop thread");
		}
	};

	public void startBuffering() {
		bExit = false;
		Thread bufferingThread = new Thread(bufferingLoop);
		bufferingThread.start();
		bufferingThread.setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * The loop only sees the flag between reads, so it can run for up to one more read timeout
	 * after this returns.
	 */
	public void stopBuffering() {
		bExit = true;
	}

	public void clearBuffering() {
		MyByteBuffer bb = bufferQueue.poll();
		while (bb != null) {
			bufferPool.add(bb);
			bb = bufferQueue.poll();
		}
	}
}
