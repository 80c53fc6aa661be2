package com.fenlavo.usbhost;

import java.io.IOException;

/**
 * Writes each packet to the device as one bulk transfer.
 */
public class UsbOutputStream {
	protected UsbReceiver receiver;

	public UsbOutputStream(UsbReceiver receiver) {
		this.receiver = receiver;
	}

	public void write(byte[] packet) throws IOException {
		// Any negative result from receiver.write becomes an IOException here.
		if (receiver.write(packet) < 0) {
			throw (new IOException("bulk transfer failed"));
		}
	}
}
