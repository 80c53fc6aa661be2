/*
 * Locates a USB device whose vendor and product ID match a registered pair, records its bulk and
 * interrupt endpoints, and opens it once the user grants permission. Callers run initialize first,
 * then call connect until it returns true, since a call made without permission only asks for it.
 * read, write and controlTransfer then use the open connection until disconnect. Attach and detach
 * broadcasts are passed to the DeviceEvent listener meanwhile.
 */
package com.fenlavo.usbhost;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenlavo.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class UsbReceiver {

	static final String TAG = "UsbReceiver";

	/**
	 * Parallel arrays: entry i pairs vendorIDs[i] with productIDs[i], and only the first
	 * productCount entries are searched.
	 */
	public int [] vendorIDs = new int [32];
	public int [] productIDs = new int [32];
	public int productCount;

	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private PendingIntent mPermissionIntent;
	private boolean permissionRequested;
	public UsbDevice device;
	/**
	 * Set by initialize; when a device exposes several endpoints of one kind, the last one scanned
	 * is kept.
	 */
	public UsbEndpoint E_in;
	public UsbEndpoint E_out;
	public UsbEndpoint E_int;

	public UsbManager usbManager;
	public UsbDeviceConnection deviceConnection;

	DeviceEvent deviceEvent;

	public UsbReceiver() {
		vendorIDs[0]=0x2483;
		productIDs[0]=0xbeef;
		productCount = 1;
	}

	public UsbReceiver(int vendorID, int productID) {
		vendorIDs[0] = vendorID;
		productIDs[0] = productID;
		productCount = 1;
	}
	
	public void setDeviceEvent(DeviceEvent e) {
		deviceEvent = e;
	}

	/**
	 * Appends after the constructor's pair; the arrays hold 32 pairs, so the 32nd call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addProduct(int vendorID, int productID) {
		vendorIDs[productCount] = vendorID;
		productIDs[productCount] = productID;
		productCount++;
	}

	/**
	 * Registers the broadcast receiver for permission, attach and detach, then keeps the first
	 * attached device that matches. The result is always true; a match shows only as device being
	 * non-null.
	 */
	public boolean initialize(Context context) {
		Context appContext = context.getApplicationContext();

		permissionRequested = false;
		mPermissionIntent = PendingIntent.getBroadcast(appContext, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		appContext.registerReceiver(mUsbReceiver, filter);
		appContext.registerReceiver(mUsbReceiver, new IntentFilter(
				UsbManager.ACTION_USB_DEVICE_ATTACHED));
		appContext.registerReceiver(mUsbReceiver, new IntentFilter(
				UsbManager.ACTION_USB_DEVICE_DETACHED));

		usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		Collection<UsbDevice> devices = deviceList.values();

		for (UsbDevice candidate : devices) {
			// Reset per candidate so the outer break below fires only when this candidate matched
			// a pair.
			device = null;
			for (int i = 0; i < productCount; i++) {
				if (candidate.getVendorId() == vendorIDs[i] && candidate.getProductId() == productIDs[i]) {
					Log.i(TAG, "Device found : " + candidate.getDeviceName() + " , with vender="
							+ vendorIDs[i] + ", product=" + productIDs[i]);
					device = candidate;
					for (int k = 0; k < device.getInterfaceCount(); k++) {
						UsbInterface usbInterface = device.getInterface(k);
						for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
							UsbEndpoint E = usbInterface.getEndpoint(j);
							switch (E.getType()) {
							case UsbConstants.USB_ENDPOINT_XFER_BULK:
								if (E.getDirection() == UsbConstants.USB_DIR_IN) {
									E_in = E;
								} else {
									E_out = E;
								}
								break;
							case UsbConstants.USB_ENDPOINT_XFER_INT:
								E_int = E;
								break;
							case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
								break;
							}
						}
					}
					break;
				} else {
					// Logged once per non-matching pair, so with three registered pairs a foreign
					// device logs three times.
					Log.i(TAG, "Not my device vendorId=" + candidate.getVendorId() + ", productId=" + candidate.getProductId());
				}
			}
			if (device != null) {
				break;
			}
		}
		return true;
	}

	/**
	 * With permission it opens the device, sends a control transfer, claims every interface with
	 * force set so a kernel driver is detached, sends two more control transfers and returns true.
	 * Without permission the first call sends one request and later calls just return false until
	 * the user answers, so callers poll.
	 */
	public boolean connect() throws Exception {
		Log.i(TAG,"Checking Permission");
		if (usbManager.hasPermission(device)) {
			deviceConnection = usbManager.openDevice(device);
			controlTransfer(0x00, 0x09, 0x0002, 0x0000, null, 0, 500);
			for (int i = 0; i < device.getInterfaceCount(); i++ ) {
				Log.i(TAG, "Claim interface " + i);
				deviceConnection.claimInterface(device.getInterface(i), true);
			}
			controlTransfer(0x01,0x0b,0x0002, 0x0001,null,0,500);
			controlTransfer(0x01,0x0b,0x0002, 0x0000,null,0,500);
			return true;
		}
		else{//user has not given permission to access device
			if (!permissionRequested) {
				Log.i(TAG, "Has no permission, Requesting permission now");
				usbManager.requestPermission(device, mPermissionIntent);
				permissionRequested = true;
			} else {
				Log.i(TAG, "Permission already requested wait a moment");
			}
			return false;
		}
	}
	/**
	 * Releases every interface before closing; nulling deviceConnection makes later read and write
	 * return -1 and a second disconnect do nothing.
	 */
	public void disconnect() {
		Log.i(TAG, "disconnect");
		if (device != null) {
			if (deviceConnection != null) {
				for (int i = 0; i < device.getInterfaceCount(); i++ ) {
					Log.i(TAG, "Release interface " + i);
					deviceConnection.releaseInterface(device.getInterface(i));
				}
			}
			if (deviceConnection != null) {
				deviceConnection.close();
				deviceConnection = null;
			}
		}
	}

	/**
	 * Blocks up to 1000 ms on the bulk IN endpoint and returns the byte count, or a negative value
	 * on failure or timeout, which BufferedUsbInputStream treats as no packet.
	 */
	public int read(byte[] buf) {
		if (deviceConnection == null) {
			return -1;
		} else {
			return deviceConnection.bulkTransfer(E_in, buf, buf.length, 1000);
		}
		
	} 
	
	/**
	 * Sends the whole buffer in one bulk OUT transfer; a short or failed send is only logged, so
	 * callers compare the returned count with buf.length.
	 */
	public int write(byte[] buf) {
		if (deviceConnection == null) {
			return -1;
		} else {
			int writtenByte = deviceConnection.bulkTransfer(E_out, buf, buf.length, 1000);
			if ( buf.length != writtenByte)
			{
				Log.w(TAG, "Cannot write fully " + buf.length + " bytes should be written, but only " + writtenByte + " bytes");
			}
			return writtenByte;
		}
		
	}
 
	/**
	 * Needs an open connection; any non-negative result, including zero bytes transferred, maps to
	 * true.
	 */
	public boolean controlTransfer(int type,int request,int value,int index, byte[] buffer,int length,int timeout) {
		int ret = deviceConnection.controlTransfer(type,request,value,index,buffer,length,timeout);
		if(ret>=0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Attach and detach are forwarded for any device, not only registered IDs, and only when the
	 * intent carries a device and a listener is set.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				if (deviceEvent != null) {
					deviceEvent.onDeviceAttach();
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.i(TAG, "USB DETACHED!");
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				if (deviceEvent != null) {
					deviceEvent.onDeviceDetach();
				}
			}
		}
	};
}
