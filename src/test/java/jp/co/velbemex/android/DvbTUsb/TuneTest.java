/*
 * Checks the tuning and channel-list rules that the other tests rely on: a tune that gets no
 * signal, or no answer, ends in the weak-signal notice. A channel list longer than one page
 * arrives whole, and a band of only radio services still plays. air() swaps in a custom air file
 * through the "air" system property, and backToTheUsualAir clears the property after each test.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavo.T1Honeycomb.core.DataManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.UsbStick;

/** The rules that tuning and the channel list rest on. */
public class TuneTest extends AppTest {
	private boolean weakSignal() {
		// Weak signal means the player notification is shown and its programme text is
		// msg_week_signal.
		return shown(R.id.layFRM_PlayerNotificationRoot) && text(R.id.text_PlayerNotiProgramNameOrEtc).equals(top().getString(R.string.msg_week_signal));
	}

	@Test
	public void aTuneWithNoSignalOrNoAnswerEndsInWeakSignal() {
		watching();
		UsbStick.plugged().setSignal(false);
		host.click("Télé Ville");
		assertTrue("no signal after three tries", host.runUntil(this::weakSignal, 10000));

		// the stick stops answering: the app's own 10 s timer ends the tune
		ReflectionHelpers.setStaticField(UsbStick.class, "plugged", null);
		// The notification names the new channel at once, before any tune result.
		host.click("Nordsee TV");
		assertTrue(text(R.id.text_PlayerNotiChannelName).equals("Nordsee TV"));
		// The 13-second wait covers the app's 10-second timer with room to spare. The current
		// channel stays Nordsee TV even though the tune failed.
		assertTrue(host.runUntil(this::weakSignal, 13000));
		assertEquals("Nordsee TV", DataManager.getInstance().getCurrentChannel().getName());
	}

	/** Puts the text on the air for the rest of the test. */
	private void air(String text) throws Exception {
		// The file is written as UTF-8. Air.get rereads it whenever the "air" property names a
		// different file than the one last read.
		File file = File.createTempFile("air", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		System.setProperty("air", file.getPath());
	}

	@After
	public void backToTheUsualAir() {
		// Clearing the property makes the next Air.get read stubs/air.txt again.
		System.clearProperty("air");
	}

	@Test
	public void aListLongerThanAPageArrivesWhole() throws Exception {
		// Builds one 8 MHz multiplex at 474 MHz with 12 TV services numbered 1 to 12. For example,
		// service 12 is "Channel 12" with video PID 112 and audio PID 212.
		StringBuilder air = new StringBuilder("mux frequency=474000000 bandwidth=8000000\n");
		for (int i = 1; i <= 12; i++) {
			air.append("service number=").append(i).append(" name=\"Channel ").append(i).append("\" type=tv video=")
					.append(100 + i).append(" audio=").append(200 + i).append(" size=720x576\n");
		}
		air(air.toString());
		start();
		scan("United Kingdom");
		assertEquals(12, DataManager.getInstance().getChannelList().getTVListHandle().size());
		// "Channel 12" at index 11 shows that the services arrive in their broadcast order.
		assertEquals("Channel 12", DataManager.getInstance().getChannelList().get(11).getName());
	}

	@Test
	public void aBandOfRadioChannelsOnlyPlaysItsFirstRadioChannel() throws Exception {
		// The only service is radio and has no video PID. After the scan it becomes the current
		// channel.
		air("mux frequency=474000000 bandwidth=8000000\nservice number=1 name=\"Radio Eins\" type=radio audio=201\n");
		start();
		scan("United Kingdom");
		assertEquals("Radio Eins", DataManager.getInstance().getCurrentChannel().getName());
	}
}
