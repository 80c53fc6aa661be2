/*
 * Checks watching: the channel and EPG lists, a tap that plays a channel, and the return of the
 * last channel after a restart. It also covers the tap that toggles full screen, swipes that step
 * through the channel list with wrap-around, and the video view sized to the picture's aspect
 * ratio. Each test starts from watching() and reads the current channel from DataManager.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavo.T1Honeycomb.core.DataManager;

import org.junit.Test;

import stubs.Host;
import stubs.UsbStick;

/** Jobs 4 and 5: watching channels, full screen and swipes. */
public class WatchTest extends AppTest {
	private String current() {
		return DataManager.getInstance().getCurrentChannel().getName();
	}

	@Test
	public void theListsShowPresentAndFollowingEventsAndATapPlaysTheChannel() {
		watching();
		// The EPG rows come after the channels do, so the test waits until both the channel row
		// and the "Nachrichten" event show.
		assertTrue(host.runUntil(() -> host.screen().contains("Kanal Eins | ") && host.screen().contains("Nachrichten | "), 15000));
		String screen = host.screen();
		// The lists show the present event, "Nachrichten", and the following one, "Wetter für
		// morgen".
		assertTrue(screen, screen.contains("| Nachrichten | ") && screen.contains("| Wetter für morgen |"));
		assertEquals("Kanal Eins", text(R.id.text_IPlateChName));
		assertEquals("Nachrichten", text(R.id.text_IPlateProgram));

		host.click("Radio");
		host.click("Radio Süd");
		assertTrue(host.runUntil(() -> "Radio Süd".equals(text(R.id.text_IPlateChName)) && playing(), 10000));
		assertEquals("Morgenmusik", text(R.id.text_IPlateProgram));
		// A radio channel shows the audio background instead of the video screen.
		assertTrue(shown(R.id.layFRM_AudioBackground));
		assertFalse(shown(R.id.layFRM_VideoScreen));
	}

	@Test
	public void theLastChannelComesBackAfterARestart() {
		watching();
		host.click("Nordsee TV");
		assertTrue(host.runUntil(() -> "Nordsee TV".equals(text(R.id.text_PlayerNotiChannelName)) && playing(), 10000));
		host.finishAll();
		Host.newProcess();
		host.start(SplashActivity.class);
		assertTrue(host.runUntil(() -> top() instanceof MainScreenActivity && playing(), 15000));
		assertEquals("Nordsee TV", current());
		// After the restart, the stick is still plugged, and the new process found it again.
		assertTrue(UsbStick.plugged() != null);
	}

	@Test
	public void aTapGoesFullScreenAndASwipeChangesTheChannel() {
		watching();
		// A touch with offset 0 is a tap. It hides the action bar and the channel/EPG flipper.
		host.touch("layFRM_TouchScreen", 0);
		assertFalse(top().getActionBar().isShowing());
		assertFalse(shown(R.id.flip_ChannelAndEpg));
		// An offset of −300 moves from Kanal Eins to Télé Ville, and +300 moves back.
		host.touch("layFRM_TouchScreen", -300);
		assertTrue(host.runUntil(() -> "Télé Ville".equals(current()) && playing(), 10000));
		host.touch("layFRM_TouchScreen", 300);
		assertTrue(host.runUntil(() -> "Kanal Eins".equals(current()) && playing(), 10000));
		// A second +300 from Kanal Eins wraps around to the last channel, Nordsee TV.
		host.touch("layFRM_TouchScreen", 300);
		assertTrue("wraps to the last", host.runUntil(() -> "Nordsee TV".equals(current()) && playing(), 15000));
		// the toggle waits for the video as well as the audio to start
		host.run(500);
		host.touch("layFRM_TouchScreen", 0);
		assertTrue(top().getActionBar().isShowing());
	}

	private String videoScreen() {
		android.view.View video = top().findViewById(R.id.layFRM_VideoScreen);
		// Reads the video view's layout size as "WxH", for example "640x360".
		return video.getLayoutParams().width + "x" + video.getLayoutParams().height;
	}

	@Test
	public void theVideoTakesThePicturesShapeInsideThePlayer() {
		watching();
		// 720x576 at 16:9 in the 640x480 player
		assertTrue(videoScreen(), host.runUntil(() -> videoScreen().equals("640x360"), 3000));
		host.click("Télé Ville");
		// 720x576 at 4:3
		assertTrue(videoScreen(), host.runUntil(() -> videoScreen().equals("640x480") && playing(), 10000));
	}
}
