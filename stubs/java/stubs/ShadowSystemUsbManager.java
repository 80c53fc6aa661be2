/*
 * Stand-in for the host, not the product: Robolectric's UsbManager answers false when asked about
 * the permission for no device; Android's USB service fails with a NullPointerException, as here.
 */
package stubs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowSystemUsbManager extends ShadowUsbManager {
	@Implementation
	@Override
	protected boolean hasPermission(UsbDevice device) {
		if (device == null) throw new NullPointerException("device");
		return super.hasPermission(device);
	}
}
