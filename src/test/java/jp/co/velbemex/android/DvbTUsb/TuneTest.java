package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavo.T1Honeycomb.core.DataManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.UsbStick;

/** The rules that tuning and the channel list rest on. */
public class TuneTest extends AppTest {
	private boolean weakSignal() {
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
		host.click("Nordsee TV");
		assertTrue(text(R.id.text_PlayerNotiChannelName).equals("Nordsee TV"));
		assertTrue(host.runUntil(this::weakSignal, 13000));
		assertEquals("Nordsee TV", DataManager.getInstance().getCurrentChannel().getName());
	}

	@Test
	public void aListLongerThanAPageArrivesWhole() throws Exception {
		StringBuilder air = new StringBuilder("mux frequency=474000000 bandwidth=8000000\n");
		for (int i = 1; i <= 12; i++) {
			air.append("service number=").append(i).append(" name=\"Channel ").append(i).append("\" type=tv video=")
					.append(100 + i).append(" audio=").append(200 + i).append(" size=720x576\n");
		}
		File file = File.createTempFile("air", ".txt");
		Files.write(file.toPath(), air.toString().getBytes("UTF-8"));
		System.setProperty("air", file.getPath());
		try {
			start();
			scan("United Kingdom");
			assertEquals(12, DataManager.getInstance().getChannelList().getTVListHandle().size());
			assertEquals("Channel 12", DataManager.getInstance().getChannelList().get(11).getName());
		} finally {
			System.clearProperty("air");
			file.delete();
		}
	}
}
