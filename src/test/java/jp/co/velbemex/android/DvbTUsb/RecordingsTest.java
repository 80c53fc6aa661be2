/*
 * Runs the app through recording the watched channel, then playing the recording back, keeping it
 * across a restart and deleting it. Each test begins with recorded(), which records for the given
 * seconds, stops, opens the file tab and returns the first entry of DataManager's record list.
 * That FileProgram is then checked against the screen and BREngine's file-play position. The tests
 * open the recording by clicking "Nachrichten", a name its list row carries.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.t1data.FileProgram;

import org.junit.Test;

import stubs.Host;

/** Jobs 8 and 9: the recordings tab, playing a recording, and deleting recordings. */
public class RecordingsTest extends AppTest {
	/** Records the watched channel for the seconds, then opens the recordings tab. */
	private FileProgram recorded(int seconds) {
		watching();
		host.click("btn_IPlateRec");
		// The long literal keeps the product in long before host.run takes it as milliseconds, so
		// 13 seconds becomes 13000.
		host.run(seconds * 1000L);
		host.click("btn_IPlateStop");
		host.click(top().getString(R.string.file));
		assertTrue(shown(R.id.list_File));
		return DataManager.getInstance().getRecordFileList().get(0);
	}

	private long position() {
		return ((SeekBar) top().findViewById(R.id.seek_IPlateCurrFilePosition)).getProgress();
	}

	@Test
	public void aRecordingPlaysPausesResumesSeeksAndEnds() {
		FileProgram recording = recorded(13);
		assertFalse(recording.isWatched());
		host.click("Nachrichten");
		// The recording is not watched until it plays. This waits for the video screen and for the
		// seek bar to pass 2000, so playback has really moved.
		assertTrue(host.runUntil(() -> shown(R.id.layFRM_VideoScreenParent) && position() >= 2000, 10000));
		assertTrue(recording.isPlaying() && recording.isWatched());
		// A 13-second recording shows a length of 00m followed by a seconds count starting with 1.
		assertTrue(host.screen().contains("| 00m 1"));

		host.click("btn_IPlatePause");
		assertTrue(recording.isPaused() && shown(R.id.img_PausedMark));
		// While paused, the file-play position must stay where it was for the whole two seconds.
		long paused = BREngine.getInstance().getPositionFilePlay();
		host.run(2000);
		assertEquals(paused, BREngine.getInstance().getPositionFilePlay());
		host.click("btn_IPlatePlay");
		assertTrue(recording.isPlaying());

		// a seek to the end lands 10 seconds before it
		host.seek("seek_IPlateCurrFilePosition", 100);
		// Traced for the 13-second recording: a seek to 100 lands at 13 − 10 = 3 seconds. Playback
		// goes on, so the position may already read 4.
		assertTrue(host.runUntil(() -> BREngine.getInstance().getPositionFilePlay() >= 3, 3000));
		assertTrue(BREngine.getInstance().getPositionFilePlay() <= 4);

		// From about 3 seconds, roughly 10 seconds are left, which fits within the 15-second wait.
		assertTrue("the end of the file", host.runUntil(recording::isWatchCompleted, 15000));
		assertFalse(recording.isPlaying());
		assertTrue(shown(R.id.btn_IPlatePlay));
	}

	@Test
	public void recordingsAndTheirMarksAreKeptAcrossARestart() {
		FileProgram recording = recorded(11);
		host.click("Nachrichten");
		// Playing past 3000 before the restart gives the kept last play position a value to check
		// at the end.
		assertTrue(host.runUntil(() -> position() >= 3000, 10000));
		host.finishAll();
		// Host.newProcess begins a new process, so only what the app itself saved survives into
		// the SplashActivity start that follows.
		Host.newProcess();
		host.start(SplashActivity.class);
		assertTrue(host.runUntil(() -> top() instanceof MainScreenActivity && playing(), 15000));
		FileProgram kept = DataManager.getInstance().getRecordFileList().get(0);
		assertEquals(recording.getFilename(), kept.getFilename());
		assertTrue(kept.isWatched());
		assertTrue(kept.getLastPlayPosition() >= 3000);
	}

	@Test
	public void fileEditDeletesARecording() {
		FileProgram recording = recorded(11);
		host.menu(top().getString(R.string.menuitem_file_edit));
		// File edit mode hides the tabs, and Done brings them back.
		assertFalse(shown(android.R.id.tabs));
		host.click("btn_FileListDelete");
		assertEquals(0, DataManager.getInstance().getRecordFileList().size());
		// The delete removes the file from the files/record folder as well as from the list.
		assertFalse(new java.io.File(new java.io.File(top().getFilesDir(), "record"), recording.getFilename()).exists());
		host.click(top().getString(R.string.btn_TabListFileEditDone));
		assertTrue(shown(android.R.id.tabs));
	}
}
