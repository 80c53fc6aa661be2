package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velbemex.android.DvbTUsb.ChannelScan.SelectCountryTypeDlgActivity;
import stubs.Engine;
import stubs.Host;
import stubs.UsbStick;

/**
 * A fresh app process for each test, with the USB stick stand-in and the host of a run; helpers
 * that go through the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Host host;

	@Before
	public void newProcess() {
		// The host is made after the new process starts.
		Host.newProcess();
		host = new Host();
	}

	@After
	public void endProcess() {
		// Activities end first, then the stick is pulled and the engine reset for the next test.
		host.finishAll();
		UsbStick.pullOut();
		Engine.reset();
	}

	/** Plugs the stick in and starts the app; a first start ends on the country list. */
	protected void start() {
		UsbStick.plugIn();
		host.start(SplashActivity.class);
		assertTrue(host.runUntil(() -> host.top() instanceof SelectCountryTypeDlgActivity, 10000));
	}

	/** Scans the country's band from the country list and returns to the main screen, recordable. */
	protected MainScreenActivity scan(String country) {
		assertTrue(host.click(country));
		assertTrue(host.click(host.top().getString(R.string.scan)));
		// btn_ok appears when the scan ends; 30 s covers a whole band.
		assertTrue("scan ends", host.runUntil(() -> shown(R.id.btn_ok), 30000));
		assertTrue(host.click(host.top().getString(R.string.confirm)));
		// Waits for recordable, not only playing, so a test can press record right away.
		assertTrue(host.runUntil(() -> host.top() instanceof MainScreenActivity && recordable(), 15000));
		return (MainScreenActivity) host.top();
	}

	/** Started, scanned and watching the first channel of the UK's band. */
	protected MainScreenActivity watching() {
		start();
		return scan("United Kingdom");
	}

	/** The engine plays and the player's tune notice is gone: video or audio has started. */
	protected boolean playing() {
		T1Status status = new T1Status();
		BREngine.getInstance().getStatus(status);
		View notice = host.top().findViewById(R.id.layFRM_PlayerNotificationRoot);
		// All three must hold; a missing notice view counts as not playing.
		return status.isPlaying && notice != null && !notice.isShown();
	}

	/** Playing, with the record button enabled (the air time is known). */
	protected boolean recordable() {
		View rec = host.top().findViewById(R.id.btn_IPlateRec);
		// rec is not null-checked, so call this only with the main screen on top.
		return playing() && rec.isShown() && rec.isEnabled();
	}

	protected boolean shown(int id) {
		View view = host.top().findViewById(id);
		return view != null && view.isShown();
	}

	/** The text of the view on the top activity, "" when it has none. */
	protected String text(int id) {
		// top() is null once the app has ended, which gives "".
		TextView view = host.top() == null ? null : (TextView) host.top().findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	protected Activity top() {
		return host.top();
	}
}
