package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: names in the chosen country's character set. */
public class CharsetTest extends AppTest {
	@Test
	public void namesAreDecodedInTheCountrysCharacterSet() {
		start();
		scan("Taiwan");
		// Both a channel name and an event name must decode under Taiwan's set.
		assertTrue(host.runUntil(() -> host.screen().contains("新聞台 | ") && host.screen().contains("午間新聞"), 15000));

		host.menu("Channel scan");
		// the worldwide scan's last band holds the Taiwan multiplex, and its names are read as ISO-8859-1
		host.click("Worldwide");
		host.click("Scan");
		assertTrue(host.runUntil(() -> shown(R.id.btn_ok), 60000));
		String screen = host.screen();
		// Scanned worldwide, the same multiplex still gives 8 channels, but none of the names read
		// as Chinese.
		assertTrue(screen, screen.contains("Channels found : 8") && !screen.contains("新聞台"));
	}
}
