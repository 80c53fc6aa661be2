/*
 * Goes through the main screen's menu: channel edit hides channels and must keep at least one, the
 * screen mode sets the orientation and the menu's icon, and About shows the versions. restart()
 * ends every activity and starts a new process, so the hide flag and the screen mode are checked
 * as read back.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenlavo.T1Honeycomb.core.DataManager;

import org.junit.Test;

import stubs.Host;

/** Jobs 10 to 12: channel edit, screen mode and About, from the main screen's menu. */
public class MenuTest extends AppTest {
	/**
	 * A new process from the splash screen with no scan: it waits only for the main screen to
	 * play, which needs the channels kept from the run before.
	 */
	private void restart() {
		host.finishAll();
		Host.newProcess();
		host.start(SplashActivity.class);
		assertTrue(host.runUntil(() -> top() instanceof MainScreenActivity && playing(), 15000));
	}

	@Test
	public void channelEditHidesChannelsAndTheEngineKeepsThem() {
		watching();
		host.menu("Channel edit");
		assertTrue(shown(R.id.cb_ChListEditShowHide));
		host.click("Télé Ville");
		host.click(top().getString(R.string.btn_TabListChannelEditApply));
		// The UK band has three TV channels, so hiding one leaves two.
		assertEquals(2, DataManager.getInstance().getChannelList().getTVListHandle().size());
		assertFalse(host.screen().contains("Télé Ville"));

		restart();
		assertTrue(DataManager.getInstance().getChannelList().get(1).isHidden());
		assertEquals(2, DataManager.getInstance().getChannelList().getTVListHandle().size());
	}

	@Test
	public void channelEditKeepsAtLeastOneChannelAndCanBeCancelled() {
		watching();
		host.menu("Channel edit");
		host.click("Kanal Eins");
		host.click("Télé Ville");
		host.click("Nordsee TV");
		host.click(top().getString(R.string.btn_TabListChannelEditApply));
		// Hiding all three TV channels is refused with a message, and after OK the edit is still
		// open.
		assertTrue(host.screen().contains(top().getString(R.string.fail_ch_edit_apply_message)));
		host.click("OK");
		assertTrue(shown(R.id.cb_ChListEditShowHide));
		host.click(top().getString(R.string.btn_TabListChannelEditCancel));
		assertFalse(shown(R.id.cb_ChListEditShowHide));
		assertEquals(3, DataManager.getInstance().getChannelList().getTVListHandle().size());
	}

	@Test
	public void theScreenModeIsCheckedShownAndRemembered() {
		watching();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, top().getRequestedOrientation());
		host.menu(top().getString(R.string.menuitem_screenmode_portrait));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, top().getRequestedOrientation());
		// A PopupMenu gives a real Menu to fill, so the activity's own create and prepare
		// callbacks can be checked for the checked item and the icon.
		Menu menu = new PopupMenu(top(), top().getWindow().getDecorView()).getMenu();
		top().onCreateOptionsMenu(menu);
		top().onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuitem_screenmode_portrait).isChecked());
		// The menu_screenmode item shows the icon of the chosen mode.
		assertEquals(menu.findItem(R.id.menuitem_screenmode_portrait).getIcon(), menu.findItem(R.id.menu_screenmode).getIcon());

		restart();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, top().getRequestedOrientation());
	}

	@Test
	public void aboutShowsTheAppAndFirmwareVersions() {
		watching();
		host.menu(top().getString(R.string.menuitem_main_about));
		assertEquals(top().getString(R.string.app_version), ((TextView) host.dialog().findViewById(R.id.text_AboutInfoAppValue)).getText().toString());
		assertEquals("1.0.0", ((TextView) host.dialog().findViewById(R.id.text_AboutInfoFirmwareValue)).getText().toString());
		host.back();
		assertTrue(host.dialog() == null);
	}
}
