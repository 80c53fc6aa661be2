/*
 * Stand-in, not the product: the USB connection to the tuner stick stand-in (UsbStick), as a
 * Robolectric shadow of UsbDeviceConnection. Bulk OUT carries command packets to the stick, bulk IN
 * its messages back; control transfers and interface claims always succeed.
 */
package stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbDeviceConnection {
	private UsbStick stick;
	private int connection;

	@Implementation
	protected void __constructor__(UsbDevice device) {
		stick = UsbStick.plugged();
		if (stick != null && stick.device == device) {
			connection = stick.open();
		} else {
			stick = null;
		}
	}

	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return stick != null;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface usbInterface) {
		return stick != null;
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		// Always 0 bytes, buffer untouched; on Android a control transfer returns the bytes
		// actually moved.
		return stick != null ? 0 : -1;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (stick == null) return -1;
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			return stick.toHost(connection, buffer, length, timeout);
		}
		return stick.fromHost(connection, buffer, length);
	}

	@Implementation
	protected void close() {
		if (stick != null) stick.close(connection);
		stick = null;
	}
}
