/*
 * Stand-in, not the product: the USB DVB-T tuner stick, a device that can't be had here. It is a
 * UsbDevice (vendor 0x187F, product 0x0600) in Robolectric's UsbManager, and behind the
 * ShadowUsbDeviceConnection it answers the command packets of com.fenlavo.protocol.siano, receiving
 * the multiplexes of the Air.
 */
package stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.protocol.siano.CommandPacket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Imitates a USB DVB-T tuner stick inside Robolectric: plugIn registers its UsbDevice with the
 * shadow UsbManager, and pullOut removes it, closes the current connection and broadcasts a
 * detach. Each open bumps a connection number, and fromHost and toHost work only for the latest
 * open connection while the stick is still plugged. Command packets written by the host are
 * handled at once, and any reply messages go onto one deque that toHost drains one message per
 * read. A tune that finds a known multiplex, with the signal on and the microcode triggered,
 * starts a daemon thread that queues transport stream messages every 40 ms until the connection
 * closes.
 */
public class UsbStick {
	public static final int VENDOR = 0x187F, PRODUCT = 0x0600;
	static final int LOCK_MILLIS = 5, TS_PERIOD_MILLIS = 40;

	private static UsbStick plugged;

	public final UsbDevice device;
	private final Air air;
	private final LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<>();
	private int connection;
	private volatile boolean open, microcodeRunning, signal = true;
	private int downloadAddress = -1, downloadedBytes;
	private volatile Air.Mux tuned;
	private final Set<Integer> pidFilter = new TreeSet<>();
	private final Map<Integer, int[]> continuity = new HashMap<>();
	private final long clockStart = System.currentTimeMillis();
	private Thread streamer;

	private UsbStick(Air air) {
		this.air = air;
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "stick", 0xFF, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "stick", 0x80, 250);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
				ClassParameter.from(int.class, VENDOR), ClassParameter.from(int.class, PRODUCT),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(String.class, "stand-in"), ClassParameter.from(String.class, "DVB-T stick"),
				ClassParameter.from(String.class, "1.0"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] { configuration }),
				ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				}),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false));
	}

	/** Puts the stick into the UsbManager, with permission for the app. */
	public static synchronized UsbStick plugIn() {
		plugged = new UsbStick(Air.get());
		usbManager().addOrUpdateUsbDevice(plugged.device, true);
		return plugged;
	}

	/** Pulls the stick out: its transfers fail and the system says it is detached. */
	public static synchronized void pullOut() {
		UsbStick stick = plugged;
		if (stick == null) return;
		plugged = null;
		stick.close(stick.connection);
		usbManager().removeUsbDevice(stick.device);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick.device));
	}

	public static synchronized UsbStick plugged() {
		return plugged;
	}

	/** With the antenna off every tune finds no signal and the stream stops. */
	public void setSignal(boolean on) {
		signal = on;
	}

	private static org.robolectric.shadows.ShadowUsbManager usbManager() {
		return shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
	}

	/** A new connection starts with nothing left from the last one; its number is returned. */
	synchronized int open() {
		open = true;
		toHost.clear();
		return ++connection;
	}

	synchronized void close(int closing) {
		if (closing != connection) return;
		open = false;
		tuned = null;
		if (streamer != null) streamer.interrupt();
		streamer = null;
	}

	private boolean usable(int from) {
		return open && plugged == this && from == connection;
	}

	/** Bulk OUT on a connection: one command packet. */
	int fromHost(int from, byte[] buf, int length) {
		if (!usable(from)) return -1;
		byte[] bytes = new byte[length];
		System.arraycopy(buf, 0, bytes, 0, length);
		answer(new CommandPacket(bytes));
		return length;
	}

	/**
	 * Bulk IN on a connection: the next message, or -1 when none comes within the timeout or the
	 * connection is closed meanwhile.
	 */
	int toHost(int from, byte[] buf, int length, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (usable(from)) {
				byte[] message = toHost.poll(10, TimeUnit.MILLISECONDS);
				if (message != null && !usable(from)) {
					toHost.offerFirst(message);
					return -1;
				}
				if (message != null) {
					int n = Math.min(length, message.length);
					System.arraycopy(message, 0, buf, 0, n);
					return n;
				}
				if (System.currentTimeMillis() >= end) return -1;
			}
		} catch (InterruptedException e) {
		}
		return -1;
	}

	private void answer(CommandPacket request) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		ByteWriter words = new ByteWriter(payload);
		try {
			long[] in = words(request);
			switch (request.packetType) {
			case CommandPacket.MSG_SMS_GET_VERSION_EX_REQ:
				// the version text's first letters stand at byte 22 of the message
				byte[] version = new byte[32];
				// The version is the same fixed text for every request, where a real stick reports
				// the firmware it runs.
				System.arraycopy("Rio".getBytes(), 0, version, 14, 3);
				send(CommandPacket.MSG_SMS_GET_VERSION_EX_RES, version);
				break;
			case CommandPacket.MSG_SMS_INIT_DEVICE_REQ:
				// a download that follows starts afresh
				downloadAddress = -1;
				downloadedBytes = 0;
				words.writeInt32LE(0);
				send(CommandPacket.MSG_SMS_INIT_DEVICE_RES, payload.toByteArray());
				break;
			case CommandPacket.MSG_SMS_DATA_DOWNLOAD_REQ: {
				int address = (int) in[0];
				if (downloadAddress < 0) downloadAddress = address;
				boolean inOrder = address == downloadAddress + downloadedBytes;
				if (inOrder) downloadedBytes += request.payloadLength - 4;
				words.writeInt32LE(inOrder ? 0 : 1);
				send(CommandPacket.MSG_SMS_DATA_DOWNLOAD_RES, payload.toByteArray());
				break;
			}
			case CommandPacket.MSG_SMS_DATA_VALIDITY_REQ: {
				boolean valid = in[0] == downloadAddress && in[1] == downloadedBytes && downloadedBytes >= 240;
				microcodeRunning = false;
				if (!valid) downloadAddress = -1;
				words.writeInt32LE(valid ? 0 : 1);
				send(CommandPacket.MSG_SMS_DATA_VALIDITY_RES, payload.toByteArray());
				break;
			}
			case CommandPacket.MSG_SMS_SWDOWNLOAD_TRIGGER_REQ:
				// a microcode that did not check out does not start, and the stick stays silent
				if (downloadAddress >= 0 && in[0] == downloadAddress) {
					microcodeRunning = true;
					words.writeInt32LE(0);
					send(CommandPacket.MSG_SMS_SWDOWNLOAD_TRIGGER_RES, payload.toByteArray());
				}
				break;
			case CommandPacket.MSG_SMS_RF_TUNE_REQ:
				tune((int) in[0], bandwidth((int) in[1]));
				break;
			case CommandPacket.MSG_SMS_ADD_PID_FILTER_REQ:
				synchronized (pidFilter) {
					pidFilter.add((int) in[0]);
				}
				words.writeInt32LE(0);
				send(CommandPacket.MSG_SMS_ADD_PID_FILTER_RES, payload.toByteArray());
				break;
			case CommandPacket.MSG_SMS_REMOVE_PID_FILTER_REQ:
				synchronized (pidFilter) {
					pidFilter.remove((int) in[0]);
				}
				words.writeInt32LE(0);
				send(CommandPacket.MSG_SMS_REMOVE_PID_FILTER_RES, payload.toByteArray());
				break;
			case CommandPacket.MSG_SMS_GET_STATISTICS_REQ: {
				Air.Mux mux = tuned;
				boolean locked = mux != null && signal;
				int[] statistics = new int[16];
				statistics[5] = locked ? mux.snr : 0;
				statistics[6] = locked ? mux.ber : 100;
				statistics[11] = locked ? mux.power : -100;
				for (int value : statistics) words.writeInt32LE(value);
				send(CommandPacket.MSG_SMS_GET_STATISTICS_RES, payload.toByteArray());
				break;
			}
			default:
				break;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int bandwidth(int code) {
		switch (code) {
		case 1: return 7000000;
		case 2: return 6000000;
		case 3: return 5000000;
		default: return 8000000;
		}
	}

	/** The request's payload as little-endian 32-bit words. */
	private static long[] words(CommandPacket packet) throws IOException {
		if (packet.payload == null) return new long[0];
		int n = packet.payloadLength / 4;
		long[] words = new long[n];
		ByteReader reader = new ByteReader(new ByteArrayInputStream(packet.payload, packet.payloadOffset, n * 4));
		for (int i = 0; i < n; i++) words[i] = reader.readInt32LE();
		return words;
	}

	private void tune(int frequency, int bandwidth) {
		send(CommandPacket.MSG_SMS_RF_TUNE_RES, new byte[4]);
		tuned = null;
		if (frequency == 0) return;
		Air.Mux mux = air.mux(frequency, bandwidth);
		try {
			Thread.sleep(LOCK_MILLIS);
		} catch (InterruptedException e) {
			return;
		}
		if (mux != null && signal && microcodeRunning) {
			tuned = mux;
			send(CommandPacket.MSG_SMS_SIGNAL_DETECTED_IND, new byte[4]);
			startStreaming();
		} else {
			send(CommandPacket.MSG_SMS_NO_SIGNAL_IND, new byte[4]);
		}
	}

	private synchronized void startStreaming() {
		if (streamer != null) return;
		streamer = new Thread(this::stream, "stick-ts");
		streamer.setDaemon(true);
		streamer.start();
	}

	/**
	 * Every 40 ms one PES for each filtered PID of the tuned multiplex's services (audio before
	 * video), in a 607 message with the TS at byte 512.
	 */
	private void stream() {
		while (open && !Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(TS_PERIOD_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			Air.Mux mux = tuned;
			if (mux == null || !signal) continue;
			long pts = (System.currentTimeMillis() - clockStart) * 90;
			ByteArrayOutputStream ts = new ByteArrayOutputStream();
			synchronized (pidFilter) {
				for (Air.Service service : mux.services) {
					if (pidFilter.contains(service.audioPid)) {
						// an MPEG audio frame header, then silence
						byte[] frame = new byte[96];
						frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFD; frame[2] = (byte) 0x14; frame[3] = (byte) 0x44;
						Ts.packetize(service.audioPid, Ts.pes(Ts.AUDIO_STREAM, pts, frame), counter(service.audioPid), ts);
					}
					if (!service.radio && pidFilter.contains(service.videoPid)) {
						byte[] picture = Ts.sequenceHeader(service.width, service.height, service.aspectX, service.aspectY);
						Ts.packetize(service.videoPid, Ts.pes(Ts.VIDEO_STREAM, pts, picture), counter(service.videoPid), ts);
					}
				}
			}
			byte[] bytes = ts.toByteArray();
			for (int off = 0; off < bytes.length; off += 40 * Ts.PACKET) {
				int n = Math.min(40 * Ts.PACKET, bytes.length - off);
				byte[] body = new byte[504 + n];
				System.arraycopy(bytes, off, body, 504, n);
				send(CommandPacket.MSG_SMS_DAB_CHANNEL, body);
			}
		}
	}

	private int[] counter(int pid) {
		return continuity.computeIfAbsent(pid, p -> new int[1]);
	}

	/** One message per bulk IN transfer: the 8-byte header, then the payload. */
	private void send(int type, byte[] payload) {
		byte[] message = new byte[8 + payload.length];
		System.arraycopy(payload, 0, message, 8, payload.length);
		message[0] = (byte) type; message[1] = (byte) (type >> 8);
		message[2] = 11; message[3] = (byte) 150;
		message[4] = (byte) message.length; message[5] = (byte) (message.length >> 8);
		toHost.add(message);
	}
}
