/*
 * Stand-in, not the product: the natives of com.fenlavo.brengine.BREngine, which belonged to the
 * maker's engine library (libbrengine). A Robolectric shadow that hands each call to the Engine
 * stand-in.
 */
package stubs;

import android.view.ViewGroup;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1RecFileProperty;
import com.fenlavo.brengine.T1RecordName;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(BREngine.class)
public class ShadowBREngine {
	private static final int SUCCESS = Engine.SUCCESS, FAIL = Engine.FAIL;

	@Resetter
	public static void reset() {
		Engine.reset();
	}

	private static Engine engine() {
		return Engine.get();
	}

	@Implementation protected int ndkSetApplicationContext(Object context) {
		engine().setContext((android.content.Context) context);
		return SUCCESS;
	}
	@Implementation protected int ndkCreate() { return 1; }
	@Implementation protected int ndkInitialize(int handle, String initString) { return engine().initialize(initString); }
	@Implementation protected int ndkFinalize(int handle) { return engine().finalizeEngine(); }
	@Implementation protected int ndkDestroy(int handle) { return SUCCESS; }
	@Implementation protected int ndkSetVideoView(int handle, ViewGroup view) {
		engine().setVideoView(view);
		return SUCCESS;
	}
	/** Captions belong to one-seg; a DVB-T engine has none to show. */
	@Implementation protected int ndkSetView(int handle, ViewGroup view, int viewType, Object param) { return FAIL; }
	@Implementation protected int ndkSubscribeMessage(int handle, long msg) { return SUCCESS; }
	@Implementation protected int ndkUnsubscribeMessage(int handle, long msg) { return SUCCESS; }
	@Implementation protected int ndkConnect(int handle, String tunerInfo) { return engine().connect(tunerInfo); }
	@Implementation protected int ndkTune(int handle, String tuneString) { return engine().tune(tuneString); }
	@Implementation protected int ndkPlay(int handle) { return engine().play(); }
	@Implementation protected int ndkStop(int handle) { return engine().stop(); }
	@Implementation protected int ndkStartScan(int handle, String scanString) { return engine().startScan(scanString); }
	@Implementation protected int ndkStopScan(int handle, int discard) { return engine().stopScan(discard); }
	@Implementation protected int ndkPauseScan(int handle) { return engine().pauseScan(); }
	@Implementation protected int ndkResumeScan(int handle) { return engine().resumeScan(); }
	@Implementation protected int ndkPrepareRecord(int handle, String prepareString) { return engine().prepareRecord(prepareString); }
	@Implementation protected int ndkStartRecord(int handle) { return engine().startRecord(); }
	@Implementation protected int ndkStopRecord(int handle) { return engine().stopRecord(); }
	@Implementation protected int ndkGetCurrentRecordName(int handle, T1RecordName name) { return FAIL; }
	@Implementation protected int ndkPrepareFilePlay(int handle, String file) { return engine().prepareFilePlay(file); }
	@Implementation protected int ndkStartFilePlay(int handle) { return engine().startFilePlay(); }
	@Implementation protected int ndkPauseFilePlay(int handle) { return engine().pauseFilePlay(); }
	@Implementation protected int ndkResumeFilePlay(int handle) { return engine().resumeFilePlay(); }
	@Implementation protected int ndkRestartFilePlay(int handle) { return engine().restartFilePlay(); }
	@Implementation protected int ndkStopFilePlay(int handle) { return engine().stopFilePlay(); }
	/** The app passes seconds. */
	@Implementation protected int ndkSetPositionFilePlay(int handle, long seconds) { return engine().setPositionFilePlay(seconds); }
	/** In seconds, as the app reads it. */
	@Implementation protected long ndkGetPositionFilePlay(int handle) { return engine().positionFilePlay(); }
	@Implementation protected long ndkGetCurrentFileDuration(int handle) { return 0; }
	@Implementation protected String ndkGetCurrentFilePlayName(int handle) { return null; }
	@Implementation protected int ndkGetFileProperty(int handle, String file, T1RecFileProperty property) { return engine().fileProperty(file, property); }
	@Implementation protected int ndkSwitchStreamMode(int handle, int mode) { return engine().switchStreamMode(mode); }
	@Implementation protected int ndkClearDataStorage(int handle) { return FAIL; }
	@Implementation protected int ndkRollbackDataStorage(int handle) { return engine().rollback(); }
	@Implementation protected int ndkSetChannelList(int handle, int operation, T1ChannelListRetriever list) { return engine().setChannelList(operation, list); }
	@Implementation protected int ndkSelectAudio(int handle, int audioMode, byte[] param) { return FAIL; }
	@Implementation protected int ndkGetStatus(int handle, T1Status status) { return engine().getStatus(status); }
	@Implementation protected int ndkGetLastError(int handle, T1Error error) { return engine().getLastError(error); }
	@Implementation protected int ndkGetChannelListFirst(int handle, T1ChannelListRetriever r) { return engine().channelListFirst(r); }
	@Implementation protected int ndkGetChannelListNext(int handle, T1ChannelListRetriever r) { return engine().channelListNext(r); }
	@Implementation protected int ndkGetChannelListEnd(int handle, T1ChannelListRetriever r) { return engine().channelListEnd(r); }
	@Implementation protected int ndkClearChannelInfo(int handle) { return FAIL; }
	@Implementation protected int ndkGetEpgListFirst(int handle, String channelKey, T1EpgListRetriever r) { return engine().epgListFirst(channelKey, r); }
	@Implementation protected int ndkGetEpgListNext(int handle, T1EpgListRetriever r) { return engine().epgListNext(r); }
	@Implementation protected int ndkGetEpgListEnd(int handle, T1EpgListRetriever r) { return engine().epgListEnd(r); }
	@Implementation protected int ndkClearEpgInfo(int handle) { return FAIL; }

	@Implementation
	protected int ndkGetParam(int handle, int id, byte[] data, @ClassName("com.fenlavo.brengine.BREngine$MutableInteger") Object size) {
		int n = engine().getParam(id, data);
		if (n < 0) return FAIL;
		ReflectionHelpers.setField(size, "value", n);
		return SUCCESS;
	}

	/** Nothing this engine's receiver can set. */
	@Implementation
	protected int ndkSetParam(int handle, int id, byte[] value, @ClassName("com.fenlavo.brengine.BREngine$MutableBoolean") Object succeeded) {
		return FAIL;
	}

	/** This receiver can't take firmware. */
	@Implementation protected int ndkUpgradeReceiverFirmware(int handle, byte[] firmware) { return FAIL; }
	@Implementation protected long ndkGetAirTime(int handle) { return engine().airTime(); }
}
