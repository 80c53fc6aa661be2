/*
 * Checks the first start: with the stick the main screen asks for a country, and without it the
 * app reports no device and closes. It also checks that kept recordings, when no stick is plugged,
 * open the main screen in recordings-only mode with a single tab. The stickless cases start
 * SplashActivity straight through host rather than through start() or watching().
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.t1data.FileProgram;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import stubs.Host;
import stubs.UsbStick;

/** Jobs 1 and 2: the start with and without the stick. */
public class StartTest extends AppTest {
	@Test
	public void withTheStickTheMainScreenOpensAndAsksForACountry() {
		start();
		ListView countries = (ListView) top().findViewById(R.id.countryList);
		// There are 22 countries. Taiwan is at index 20 and Worldwide is last, at 21.
		assertEquals(22, countries.getAdapter().getCount());
		assertEquals("Taiwan", countries.getAdapter().getItem(20));
		assertEquals("Worldwide", countries.getAdapter().getItem(21));
	}

	@Test
	public void withoutTheStickTheDeviceIsNotFound() {
		// Launched without start() or watching(), so the app finds no device and shows its dialog.
		host.start(SplashActivity.class);
		assertTrue(host.runUntil(() -> host.dialog() != null, 10000));
		AlertDialog dialog = (AlertDialog) host.dialog();
		assertTrue(host.screen().contains(top().getString(R.string.cannot_find_device_message)));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button closes the app, and the test ends when host.top() is null.
		assertTrue(host.runUntil(() -> host.top() == null, 5000));
	}

	@Test
	public void withoutTheStickRecordingsOpenInRecordingsOnlyMode() throws Exception {
		watching();
		File record = new File(top().getFilesDir(), "record");
		// An empty file and a matching list entry give exactly one recording to find after the
		// restart. Its name 1000.ts is what the screen check looks for.
		new FileOutputStream(new File(record, "1000.ts")).close();
		DataManager.getInstance().getRecordFileList().add(new FileProgram("1000.ts"));
		host.finishAll();
		UsbStick.pullOut();
		host.run(100); // the old process takes the detach, as it would on the phone
		Host.newProcess();

		host.start(SplashActivity.class);
		boolean opened = host.runUntil(() -> host.top() instanceof MainScreenActivity, 10000);
		assertTrue(host.screen(), opened);
		host.run(500);
		assertTrue(DataManager.getInstance().isRecordFileOnlyMode());
		assertTrue(host.screen().contains("1000.ts"));
		// In recordings-only mode, the channel list's TabHost has a single tab.
		assertEquals(1, ((TabHost) top().findViewById(R.id.frag_ChannelList)).getTabWidget().getTabCount());
	}
}
