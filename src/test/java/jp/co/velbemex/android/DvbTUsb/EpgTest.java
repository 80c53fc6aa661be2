/*
 * Opens the EPG from the channel list of the first UK channel and checks the flipper's page, the
 * channel name, the event rows with a date row between days, and the way back.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import org.junit.Test;

/** Job 6: the EPG of a channel. */
public class EpgTest extends AppTest {
	@Test
	public void theEpgButtonShowsTheChannelsEventsByDay() {
		watching();
		assertTrue(host.runUntil(() -> top().findViewById(R.id.btn_ChListOpenEPG).isEnabled(), 15000));
		host.click("btn_ChListOpenEPG");
		ViewFlipper flipper = (ViewFlipper) top().findViewById(R.id.flip_ChannelAndEpg);
		// Child 1 of the flipper is the EPG page and child 0 the channel list.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Kanal Eins", text(R.id.text_EpgListChName));
		String screen = host.screen();
		assertTrue(screen, screen.contains("Nachrichten | Die Nachrichten des Tages.") && screen.contains("Der große Film"));
		// the event a day later starts a new day, with its date between the rows
		assertTrue(screen, screen.matches("(?s).*\\d+ \\w+ \\|\\w+ \\| \\d\\d:\\d\\d \\| Frühstücksfernsehen.*"));
		assertFalse(top().findViewById(R.id.btn_EpgListNow).isEnabled());

		host.click("btn_EpgListBack");
		assertEquals(0, flipper.getDisplayedChild());
	}
}
