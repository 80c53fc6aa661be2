/*
 * Runs the channel scan dialog for several countries and checks what reaches DataManager's channel
 * list. The paths covered are a full scan, a stop that keeps what was found, a cancel that brings
 * back the channels from before, a scan with no signal retried after its error dialog, and the
 * three-band worldwide scan. Each scan begins by clicking a country, then "Scan", and waits on the
 * dialog's texts and progress bar. Once the scan ends, the OK button shows.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.fenlavo.T1Honeycomb.core.DataManager;

import org.junit.Test;

import jp.co.velbemex.android.DvbTUsb.ChannelScan.AutoScanDlgActivity;
import stubs.UsbStick;

/** Job 3: channel scan. */
public class ScanTest extends AppTest {
	private int channels() {
		return DataManager.getInstance().getChannelCount();
	}

	@Test
	public void aCountryScanListsWhatItFindsAndTheMainScreenShowsIt() {
		start();
		host.click("United Kingdom");
		host.click("Scan");
		// btn_ok appears only when the scan has finished, so reaching it means every step ran.
		assertTrue(host.runUntil(() -> shown(R.id.btn_ok), 30000));
		assertEquals("Channels found : 5", text(R.id.scannedChannel));
		String screen = host.screen();
		// Each scan row shows its kind and name separated by " | ".
		assertTrue(screen, screen.contains("TV | Kanal Eins") && screen.contains("Radio | Radio Süd") && screen.contains("Radio | Klassik Radio"));
		assertEquals(100, ((ProgressBar) top().findViewById(R.id.progressScan)).getProgress());
		host.click("OK");
		assertTrue(host.runUntil(() -> top() instanceof MainScreenActivity && playing(), 15000));
		assertEquals(5, channels());
		// Of the five channels, three are TV, so the other two are the radio services seen in the
		// scan list.
		assertEquals(3, DataManager.getInstance().getChannelList().getTVListHandle().size());
	}

	@Test
	public void stopKeepsTheChannelsFoundSoFar() {
		start();
		host.click("Germany");
		host.click("Scan");
		// The scan is stopped as soon as three channels are counted. After the confirmation, OK
		// keeps exactly those three.
		assertTrue(host.runUntil(() -> text(R.id.scannedChannel).endsWith(": 3"), 10000));
		host.click("Stop");
		assertTrue(host.screen().contains(top().getString(R.string.msg_cancel_channel_scan_go_current_scan)));
		host.click("OK");
		assertTrue(host.runUntil(() -> top() instanceof MainScreenActivity && playing(), 15000));
		assertEquals(3, channels());
	}

	@Test
	public void cancelGoesBackToThePreviousChannels() {
		// Scans over a list that already holds five channels, so that a cancel has something to go
		// back to.
		MainScreenActivity main = watching();
		host.menu("Channel scan");
		host.click("Taiwan");
		host.click("Scan");
		// Cancelling after two Taiwan channels discards them. OK then restores the five from
		// before, in their old order, with Kanal Eins first.
		assertTrue(host.screen(), host.runUntil(() -> text(R.id.scannedChannel).endsWith(": 2"), 10000));
		host.click("Cancel");
		assertTrue(host.screen().contains(top().getString(R.string.msg_cancel_channel_scan_go_previous)));
		host.click("OK");
		assertTrue(host.runUntil(() -> top() == main && playing(), 15000));
		assertEquals(5, channels());
		assertEquals("Kanal Eins", DataManager.getInstance().getChannelList().get(0).getName());
	}

	@Test
	public void withNoChannelFoundTheScanCanBeTriedAgain() {
		start();
		// With the signal off, no step of the band finds anything, and the no-channel dialog ends
		// the scan.
		UsbStick.plugged().setSignal(false);
		// Turkey's band is the 8 MHz one from 474 MHz, where the air has five channels
		host.click("Turkey");
		host.click("Scan");
		assertTrue(host.runUntil(() -> host.dialog() != null, 20000));
		assertTrue(host.screen().contains(top().getString(R.string.msg_no_channel_available)));
		// The signal comes back before OK, so the retried scan finds the five channels on Turkey's
		// band.
		UsbStick.plugged().setSignal(true);
		host.click("OK");
		assertTrue(host.runUntil(() -> shown(R.id.btn_ok), 30000));
		assertEquals("Channels found : 5", text(R.id.scannedChannel));
	}

	@Test
	public void worldwideScansTheThreeBands() {
		start();
		host.click("Worldwide");
		host.click("Scan");
		assertTrue(host.runUntil(() -> top() instanceof AutoScanDlgActivity, 2000));
		// The progress maximum of 162 is set as soon as the scan dialog opens. Reaching the same
		// value at the end shows that every step of the three bands ran.
		assertEquals(162, ((ProgressBar) top().findViewById(R.id.progressScan)).getMax());
		assertTrue(host.runUntil(() -> shown(R.id.btn_ok), 60000));
		assertEquals("Channels found : 8", text(R.id.scannedChannel));
		assertEquals(162, ((ProgressBar) top().findViewById(R.id.progressScan)).getProgress());
	}
}
