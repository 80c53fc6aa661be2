package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 16: names in the chosen country's character set. */
public class CharsetTest extends AppTest {
	@Test
	public void namesAreDecodedInTheCountrysCharacterSet() {
		start();
		scan("Taiwan");
		assertTrue(host.runUntil(() -> host.screen().contains("新聞台 | ") && host.screen().contains("午間新聞"), 15000));

		host.menu("Channel scan");
		host.click("Turkey");
		host.click("Scan");
		assertTrue(host.runUntil(() -> shown(R.id.btn_ok), 30000));
		String screen = host.screen();
		assertTrue(screen, screen.contains("Channels found : 2") && !screen.contains("新聞台"));
	}
}
