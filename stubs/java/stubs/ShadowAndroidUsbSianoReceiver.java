/*
 * Stand-in, not the product: the natives of com.fenlavo.usbhost.AndroidUsbSianoReceiver, by which
 * the receiver handed its events and TS to the maker's engine library. A Robolectric shadow that
 * passes them to the Engine stand-in.
 */
package stubs;

import com.fenlavo.usbhost.AndroidUsbSianoReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidUsbSianoReceiver.class)
public class ShadowAndroidUsbSianoReceiver {
	@Implementation
	public int pushEvent(int eventType, int eventCode, int param) {
		Engine.get().onReceiverEvent(eventType, eventCode, param);
		return 1;
	}

	@Implementation
	public int pushTSData(byte[] data, int offset, int length) {
		Engine.get().onTS(data, offset, length);
		return length;
	}

	/** The TS stops anyway when the stick is gone. */
	@Implementation
	public void setEndOfStream(boolean endOfStream) {
	}

	@Implementation
	public void setBatteryLevel(int level) {
	}

	@Implementation
	public void setSignalStrength(int strength) {
	}
}
