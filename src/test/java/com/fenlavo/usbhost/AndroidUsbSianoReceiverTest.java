/*
 * Runs AndroidUsbSianoReceiver against UsbStick, Host and Engine from the stubs package: each test
 * starts a new process with the stick plugged in and the engine's handler logging each message as
 * "what,arg1,arg2". The tests wait on those strings through host.runUntil to check microcode
 * download, connect and tune results, PID filter updates, the statistics task, replugging and
 * finalizing. Teardown finalizes the receiver, unplugs the stick and resets the engine.
 */
package com.fenlavo.usbhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.velbemex.android.DvbTUsb.R;
import stubs.Engine;
import stubs.Host;
import stubs.UsbStick;

/** The receiver's connection and tune rules, with the stick stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUsbSianoReceiverTest {
	private final Host host = new Host();
	private final List<String> events = new ArrayList<>();
	private AndroidUsbSianoReceiver receiver;

	@Before
	public void plugIn() {
		Host.newProcess();
		UsbStick.plugIn();
		BREngine.getInstance().setEventHandler(new Handler() {
			public void handleMessage(Message msg) {
				events.add(msg.what + "," + msg.arg1 + "," + msg.arg2);
			}
		});
		receiver = new AndroidUsbSianoReceiver();
		assertTrue(receiver.initialize(RuntimeEnvironment.getApplication()));
	}

	@After
	public void pullOut() {
		receiver.finalize(0);
		UsbStick.pullOut();
		Engine.reset();
	}

	private boolean connect() {
		// True only if connect accepts the string and the "1000,2,0" event is then logged within
		// the limit.
		return receiver.connect("standard=dvb-t; microcodeResId=" + R.raw.dvb_rio)
				&& host.runUntil(() -> events.contains("1000,2,0"), 5000);
	}

	@Test
	public void theMicrocodeGoesIn240ByteChunksBeforeTheStickIsConnected() {
		assertTrue(connect());
		// the 1000-byte image takes chunks 0 to 4, the last one 40 bytes
		assertEquals(5, (int) ReflectionHelpers.getField(receiver, "microcodeSequence"));
		AndroidUsbSianoReceiver.TStatus status = receiver.getNewStatus();
		receiver.getStatus(status);
		assertTrue(status.bIsConnected);
	}

	@Test
	public void aConnectStringWithoutMicrocodeIsRefused() {
		assertFalse(receiver.connect("standard=dvb-t; "));
	}

	@Test
	public void aTuneFindsTheSignalOrFailsAfterThreeTries() {
		assertTrue(connect());
		// MutableInteger is an inner class, so it is made through the receiver instance.
		assertFalse("no tune string before a tune", receiver.getParam(AndroidUsbSianoReceiver.GET_TUNE_STRING, new byte[64], receiver.new MutableInteger(0)));
		assertTrue(receiver.tune("frequency=474000000; bandwidth=8000000"));
		assertTrue(host.runUntil(() -> events.contains("1001,1,0"), 3000));

		assertTrue(receiver.tune("frequency=490000000; bandwidth=8000000"));
		// A failed tune logs result 0 with -603, after tuneRetryCounter has reached three tries.
		assertTrue(host.runUntil(() -> events.contains("1001,0,-603"), 3000));
		assertEquals(3, (int) ReflectionHelpers.getField(receiver, "tuneRetryCounter"));
		// A string without a numeric frequency is refused at once.
		assertFalse(receiver.tune("frequency=none"));
	}

	/** The PIDs the stick lets through. */
	private String pids() {
		Object filter = ReflectionHelpers.getField(UsbStick.plugged(), "pidFilter");
		// Holds the filter's own lock while reading, so the read does not interleave with code
		// synchronizing on the same object.
		synchronized (filter) {
			return filter.toString();
		}
	}

	/** A PID list is being set: not every PID of it has been acked. */
	private boolean pidUpdatePending() {
		return ReflectionHelpers.getField(receiver, "bIsTryToSetPID");
	}

	@Test
	public void aNewPidListKeepsThePidsItSharesWithTheLastAndOneStatisticsTaskRuns() {
		assertTrue(connect());
		assertTrue(receiver.tune("frequency=474000000; bandwidth=8000000"));
		assertTrue(host.runUntil(() -> events.contains("1001,1,0"), 3000));
		// a list is set once its last ack has come in, so the next one can't race that ack
		receiver.setPIDListToReceive(new int[] {101, 201});
		assertTrue(host.runUntil(() -> !pidUpdatePending(), 3000));
		assertEquals("[101, 201]", pids());
		// The result keeps 101 from both lists and has 202 in place of 201.
		receiver.setPIDListToReceive(new int[] {101, 202});
		assertTrue(host.runUntil(() -> !pidUpdatePending(), 3000));
		assertEquals("[101, 202]", pids());

		// A second start must not schedule a second statistics task: the executor's queue holds
		// one task not cancelled.
		receiver.start();
		receiver.start();
		// The queue's items are checked as Futures so that cancelled entries still waiting in the
		// queue are not counted.
		assertEquals(1, ((ScheduledThreadPoolExecutor) receiver.sesStatistic).getQueue().stream()
				.filter(task -> !((Future<?>) task).isCancelled()).count());
	}

	@Test
	public void aStickPluggedInAgainIsNotRefused() {
		UsbStick.pullOut();
		host.run(100);
		UsbStick stick = UsbStick.plugIn();
		// The attach broadcast carries the new device in EXTRA_DEVICE, so the receiver can take up
		// the replugged stick.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick.device));
		host.run(100);
		assertTrue(receiver.connect("standard=dvb-t; microcodeResId=" + R.raw.dvb_rio));
	}

	@Test
	public void aReceiverNeverStartedFinalizesAtOnce() throws Exception {
		// finalize runs on its own thread so that a hang shows as a thread still alive after the
		// 2000 join instead of stopping the whole run.
		Thread finalizer = new Thread(() -> new AndroidUsbSianoReceiver().finalize(0));
		finalizer.start();
		finalizer.join(2000);
		assertFalse(finalizer.isAlive());
	}
}
