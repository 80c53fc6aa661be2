package com.fenlavo.usbhost;

/**
 * Told when a USB device is plugged in or pulled out.
 */
public interface DeviceEvent {
	/**
	 * Takes no device argument, so the implementation finds the device itself.
	 */
	public void onDeviceAttach();

	public void onDeviceDetach();
}
