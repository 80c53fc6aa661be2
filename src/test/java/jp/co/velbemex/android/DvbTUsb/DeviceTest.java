/*
 * Runs the whole app with the stick plugged in: the signal icon and level as the statistics
 * change, the stick pulled out during a recording, and the exit question on back.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavo.T1Honeycomb.core.DataManager;

import org.junit.Test;

import stubs.UsbStick;

/** Jobs 13 to 15: the signal notification, the stick pulled out, and leaving the app. */
public class DeviceTest extends AppTest {
	/**
	 * Takes the name from the first "(icon NAME)" in the screen text, 6 being the length of "(icon
	 * "; "" when no icon is shown.
	 */
	private String signalIcon() {
		String screen = host.screen();
		int at = screen.indexOf("(icon ");
		return at < 0 ? "" : screen.substring(at + 6, screen.indexOf(')', at));
	}

	@Test
	public void theSignalLevelFollowsTheSticksStatistics() {
		watching();
		assertTrue(host.runUntil(() -> signalIcon().equals("tv_signal_05"), 12000));
		host.click("Nordsee TV");
		// SNR 8 with -75 dBm gives 60
		assertTrue(host.runUntil(() -> signalIcon().equals("tv_signal_03"), 12000));
		assertTrue(host.screen().contains("Signal level 60"));
	}

	@Test
	public void pullingTheStickOutStopsTheRecordingAndEndsTheApp() {
		watching();
		host.click("btn_IPlateRec");
		// Runs past the ten seconds under which RecordTest sees a stopped recording deleted, so
		// the one entry must stay in the list.
		host.run(11000);
		UsbStick.pullOut();
		assertTrue(host.runUntil(() -> host.dialog() != null, 5000));
		assertTrue(host.screen().contains(top().getString(R.string.cannot_find_device_message)));
		assertEquals(1, DataManager.getInstance().getRecordFileList().size());
		host.click("OK");
		assertTrue(host.runUntil(() -> top() == null, 5000));
	}

	@Test
	public void backAsksBeforeLeaving() {
		watching();
		host.back();
		assertTrue(host.screen().contains(top().getString(R.string.application_exit_message)));
		host.click(top().getString(R.string.application_exit_cancel_btn));
		// Cancel closes the dialog and leaves the main screen running.
		assertTrue(host.dialog() == null);
		assertFalse(top().isFinishing());
		host.back();
		host.click(top().getString(R.string.application_exit_ok_btn));
		assertTrue(host.runUntil(() -> top() == null, 5000));
	}
}
