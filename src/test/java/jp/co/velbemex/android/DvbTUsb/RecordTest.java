/*
 * Records the first UK channel through the app and checks the timer, the saved entry and file, the
 * ten-second minimum, and the stops for storage, file size and lost signal, set up through
 * Engine's storageQuota and maxFileSize.
 */
package jp.co.velbemex.android.DvbTUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.t1data.FileProgram;

import java.io.File;

import org.junit.Test;

import stubs.Engine;
import stubs.UsbStick;

/** Job 7: recording the channel being watched, and what stops it. */
public class RecordTest extends AppTest {
	private File recordFolder() {
		return new File(top().getFilesDir(), "record");
	}

	private int tsFiles() {
		// File.list returns null when the folder does not exist, which counts as no files.
		String[] names = recordFolder().list((dir, name) -> name.endsWith(".ts"));
		return names == null ? 0 : names.length;
	}

	private boolean dialogSays(int message) {
		return host.dialog() != null && host.screen().contains(top().getString(message));
	}

	@Test
	public void aRecordingRunsWithItsTimerAndIsKept() {
		watching();
		host.click("btn_IPlateRec");
		assertTrue(shown(R.id.layLIN_RecordingStatus));
		assertTrue(shown(R.id.btn_IPlateStop));
		host.run(11000);
		// The timer text is fixed-width HH:MM:SS, so comparing strings compares times.
		assertTrue(text(R.id.text_RecordingTime).compareTo("00:00:09") > 0);
		host.click("btn_IPlateStop");
		assertEquals(1, DataManager.getInstance().getRecordFileList().size());
		FileProgram recording = DataManager.getInstance().getRecordFileList().get(0);
		assertEquals("Kanal Eins", recording.getChannelName());
		assertEquals("Nachrichten", recording.getProgramName());
		assertTrue(recording.getRecordDurationMilli() >= 10000 && recording.getRecordDurationMilli() <= 12000);
		assertTrue(new File(recordFolder(), recording.getFilename()).length() > 0);
	}

	@Test
	public void aRecordingUnderTenSecondsIsDeleted() {
		watching();
		host.click("btn_IPlateRec");
		host.run(2000);
		host.click("btn_IPlateStop");
		assertTrue(dialogSays(R.string.fail_record_too_short_message));
		assertEquals(0, DataManager.getInstance().getRecordFileList().size());
		assertEquals(0, tsFiles());
	}

	@Test
	public void withoutRoomARecordingDoesNotStart() {
		watching();
		Engine.get().storageQuota = 0;
		host.click("btn_IPlateRec");
		assertTrue(dialogSays(R.string.fail_record_outof_storage_message));
		// The record button is still shown, so the recording never started.
		assertTrue(shown(R.id.btn_IPlateRec));
	}

	@Test
	public void aFullStorageStopsTheRecording() {
		watching();
		// Leaves room for only 20000 bytes above the minimum free space, so the recording starts
		// and then has to stop within the wait.
		Engine.get().storageQuota = Engine.MIN_FREE_BYTES + 20000;
		host.click("btn_IPlateRec");
		assertTrue(host.runUntil(() -> dialogSays(R.string.fail_record_outof_storage_too_short_message), 10000));
		assertTrue(shown(R.id.btn_IPlateRec));
	}

	@Test
	public void theLargestFileStopsTheRecording() {
		watching();
		// Caps a recording file at 20000 bytes, so the recording stops on the size limit.
		Engine.get().maxFileSize = 20000;
		host.click("btn_IPlateRec");
		assertTrue(host.runUntil(() -> dialogSays(R.string.stop_record_filesize_overrun_message), 10000));
		assertTrue(shown(R.id.btn_IPlateRec));
	}

	@Test
	public void tenSecondsWithoutSignalStopTheRecording() {
		watching();
		host.click("btn_IPlateRec");
		host.run(11000);
		UsbStick.plugged().setSignal(false);
		assertTrue(host.runUntil(() -> host.dialog() != null, 15000));
		// 11 seconds of recording plus the stretch without signal put the stop time in the
		// twenties, which the 00:00:2\d pattern allows.
		assertTrue(host.screen(), host.screen().matches("(?s).*The signal was too weak, so the recording stopped after 00:00:2\\d\\..*"));
	}
}
