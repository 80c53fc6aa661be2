/*
 * Wraps one native broadcast-receiver engine for the whole process through JNI: each public call
 * forwards to an ndk method with the handle from ndkCreate, and most map the native result to true
 * only when it equals BRE_RET_SUCCESS. Set jcfgStandard first, because create loads the native
 * libraries only once and the standard chooses which player library is loaded. The usual order is
 * create, initialize, then calls such as connect, tune and play; decRefCount runs _finalize and
 * destroy when the last holder leaves. Channel and EPG lists are paged through First, Next and End
 * calls on one retriever object, and receiver settings go through getParam and setParam as 4-byte
 * little-endian ints or byte strings.
 */
package com.fenlavo.brengine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BREngine {
	static final String TAG = "BREngine";
	/**
	 * Native result codes: only 1 counts as success in the boolean wrappers, so both 0 and -1 come
	 * back as false.
	 */
	public static final int BRE_RET_SUCCESS							= 1;
	public static final int BRE_RET_FAIL							= -1;
	public static final int BRE_RET_INVALID_ENGINE					= 0;

	/**
	 * Receiver parameter ids for ndkGetParam and ndkSetParam, used by the getIntParam,
	 * getStringParam and setIntParam helpers; GET ids are read and SET ids are written.
	 */
	public static final int RCV_GET_HW_INBANDPOWER					= 2000;
	public static final int RCV_GET_HW_SNR							= 2001;
	public static final int RCV_GET_HW_BER							= 2002;
	public static final int RCV_GET_FIRMWARE_VERSION		        = 2003;
	public static final int RCV_GET_HARDWARE_VERSION		        = 2004;
	public static final int RCV_GET_HAS_BATTERY                      = 2005;
	public static final int RCV_GET_BATTERY_LEVEL                    = 2006;
	public static final int RCV_GET_BATTERY_USE_EXTERNAL             = 2007;
	public static final int RCV_SET_BATTERY_USE_EXTERNAL             = 2008;
	public static final int RCV_GET_BATTERY_IS_CHARGING              = 2009;
	public static final int RCV_GET_SIGNAL_STRENGTH					= 2010;
	public static final int RCV_GET_AUTOSHUTDOWNTIME				= 2011;
	public static final int RCV_SET_AUTOSHUTDOWNTIME				= 2012;
	public static final int RCV_GET_BUFFERED_BYTES					= 2013;
	public static final int RCV_GET_USB_MODE				        = 2014;
	public static final int RCV_SET_USB_MODE				        = 2015;

	/**
	 * Engine-level parameter ids in the same id space as the receiver ids above.
	 */
	public static final int BRE_GET_NUM_OF_SCAN_CHANNEL				= 1000;
	public static final int BRE_SET_ENABLE_SUBSCRIBE_MESSAGE		= 1001;
	
	//////////////
	// public enums
	//////////////
	
	
	public static final int			SM_Invalid = 0;
	public static final int			SM_Main = 1;
	public static final int			SM_Sub = 2;
	
	
	/**
	 * view_type values for setView.
	 */
	public static final int			VT_Video = 0;
	public static final int			VT_Caption = 1;
	
	// Audio Mode
	public static final int			AM_Main = 0;
	public static final int			AM_Sub = 1;
	public static final int			AM_Both = 2;
	public static final int			AM_Mono = 3;
	public static final int			AM_Stereo = 4;
	public static final int			AM_ISO639Code = 5;

	
	// Set Channel List Operation enum
	public static final int			SCOM_ReplaceAll = 0;
	public static final int			SCOM_UpdateItems = 1;

	/**
	 * Chooses the player library in loadNativeLibraries: DVBT, OneSeg_Japan and OneSeg_Brazil each
	 * load a different one, and Unknown loads none of them.
	 */
	public static enum JCFG_STANDARD {
		Unknown, // default
		DVBT,
		OneSeg_Japan,
		OneSeg_Brazil,
	}

	//////////////
	// members
	//////////////
	protected int nativeHandle;
	/**
	 * Guards create and destroy so the native engine is made at most once until destroy sets this
	 * back to false.
	 */
	protected boolean nativeCreated = false;
	public JCFG_STANDARD jcfgStandard = JCFG_STANDARD.Unknown;
	/**
	 * Built eagerly and the constructor is private, so every caller shares this one engine, its
	 * handle and its handler list.
	 */
	private static BREngine _instance = new BREngine();
	
	/**
	 * Set by create and used by upgradeReceiverFirmware to open raw resources, so create must run
	 * before an upgrade.
	 */
	private Context applicationContext;
	
	//////////////
	// public functions
	//////////////

	private BREngine() {
	}

	/**
	 * Number of current holders; incRefCount raises it and decRefCount tears the engine down when
	 * it falls to zero.
	 */
	private int refCount = 0;
	public static BREngine getInstance() {
		return _instance;
	}

	public int incRefCount() {
		return ++refCount;
	}

	/**
	 * Calls _finalize before destroy, so ndkFinalize runs while the handle is still live. The
	 * count is then clamped to 0. Example: after two increments, the first decrement returns 1 and
	 * the second runs the teardown and returns 0; a third decrement goes to -1, runs the teardown
	 * path again and returns 0.
	 */
	public int decRefCount() {
		refCount--;
		if (refCount <= 0) {
			_finalize();
			destroy();
			refCount = 0;
		}
		return refCount;
	}

	//////////////
	// public functions
	//////////////
	private List<Handler> handlerList;
	/**
	 * Creates the list on first use and does not check for duplicates, so a handler added twice
	 * gets every event twice.
	 */
	public void addEventHandler(Handler obj) {
		if (handlerList == null)
			handlerList = new ArrayList<Handler>();
		handlerList.add(obj);
	}
	/**
	 * Removes only the first occurrence of obj.
	 */
	public void removeEventHandler(Handler obj) {
		if (handlerList != null)
			handlerList.remove(obj);
	}
	/**
	 * Replaces every registered handler with obj alone; null leaves the list empty.
	 */
	public void setEventHandler(Handler obj) {
		if (handlerList == null)
			handlerList = new ArrayList<Handler>();
		handlerList.clear();
		if (obj != null)
			handlerList.add(obj);
	}
	/**
	 * Builds a new Message for each handler, with what set to event and arg1 and arg2 set to the
	 * two params, and sends it with sendMessage, so delivery happens on that handler's own thread.
	 * Returns 1 when at least one handler is registered and 0 otherwise; this does not reflect
	 * whether sendMessage succeeded.
	 */
	public int onEvent(int event, int param1, int param2) {
		int ret = 0;
		if (handlerList != null)
		{
			int cnt = 0;
			for (Handler hndl : handlerList) {
				Message msg = hndl.obtainMessage();
				msg.what = event;
				msg.arg1 = param1;
				msg.arg2 = param2;
				hndl.sendMessage(msg);
				cnt++;
			}
			if (cnt > 0)
				ret = 1;
		}
		return ret;
	}
	
	/**
	 * On the first call it loads the libraries, creates the native engine and sets handlerList to
	 * null, which drops any handler registered before create. The context is stored and passed to
	 * native code on every call, including repeat calls.
	 */
	public void create(Context context) {
		if(!nativeCreated) {
			loadNativeLibraries();
			nativeHandle = ndkCreate();
			nativeCreated = true;
			handlerList = null;
		}
		applicationContext = context;
		ndkSetApplicationContext(context);
	}

	/**
	 * Does nothing when no engine exists; otherwise frees it and drops all handlers. nativeHandle
	 * keeps its old value afterward.
	 */
	public void destroy() {
		if(nativeCreated) {
			ndkDestroy(nativeHandle);
			nativeCreated = false;
			handlerList = null;
		}
	}

	/**
	 * The standard string is passed to native code unchanged; this and every wrapper below use
	 * nativeHandle, so create must come first.
	 */
	public boolean initialize(String standard) {
		return ndkInitialize(nativeHandle, standard) == BRE_RET_SUCCESS;
	}
	/**
	 * Native counterpart of initialize; decRefCount calls it before destroy.
	 */
	public boolean _finalize() {
		return ndkFinalize(nativeHandle) == BRE_RET_SUCCESS;
	}
	public void setVideoView(ViewGroup view) {
		ndkSetVideoView(nativeHandle, view);
	}
	public void setView(ViewGroup view, int view_type, Object param) {
		ndkSetView(nativeHandle, view, view_type, param);
	}
	public boolean subscribeMessage(long msg) {
		return ndkSubscribeMessage(nativeHandle, msg) == BRE_RET_SUCCESS;
	}
	public boolean UnsubscribeMessage(long msg) {
		return ndkUnsubscribeMessage(nativeHandle, msg) == BRE_RET_SUCCESS;
	}
	public boolean connect(String tunerInfo) {
		return ndkConnect(nativeHandle, tunerInfo) == BRE_RET_SUCCESS;
	}
	
	public boolean tune(String tuneString) {
		return	ndkTune(nativeHandle, tuneString) == BRE_RET_SUCCESS;
	}
	
	public boolean play() {
		return	ndkPlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean stop() {
		return	ndkStop(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean startScan(String scanStandard) {
		return 	ndkStartScan(nativeHandle, scanStandard) == BRE_RET_SUCCESS;
	}
	
	/**
	 * The native side takes bSave as an int: 1 to save, 0 not to save.
	 */
	public boolean stopScan(boolean bSave) {
		return ndkStopScan(nativeHandle, bSave ? 1 : 0) == BRE_RET_SUCCESS;
	}
	
	public boolean pauseScan() {
		return	ndkPauseScan(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean resumeScan() {
		return	ndkResumeScan(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean prepareRecord(String prepareString) {
		return	ndkPrepareRecord(nativeHandle, prepareString) == BRE_RET_SUCCESS;
	}
	
	public boolean startRecord() {
		return	ndkStartRecord(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean stopRecord() {
		return	ndkStopRecord(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean getCurrentRecordName(T1RecordName currentName) {
		return	ndkGetCurrentRecordName(nativeHandle, currentName) == BRE_RET_SUCCESS;
	}
	
	public boolean prepareFilePlay(String filePath) {
		return	ndkPrepareFilePlay(nativeHandle, filePath) == BRE_RET_SUCCESS;
	}
	
	public boolean startFilePlay() {
		return	ndkStartFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean pauseFilePlay() {
		return	ndkPauseFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean resumeFilePlay() {
		return	ndkResumeFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean restartFilePlay() {
		return	ndkRestartFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean stopFilePlay() {
		return	ndkStopFilePlay(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean setPositionFilePlay(long offsetMilliSecond) {
		return	ndkSetPositionFilePlay(nativeHandle, offsetMilliSecond) == BRE_RET_SUCCESS;
	}
	
	/**
	 * Returns the raw native value with no success mapping, as do the duration and name getters
	 * below.
	 */
	public long getPositionFilePlay() {
		return	ndkGetPositionFilePlay(nativeHandle);
	}
	
	public long getCurrentFileDuration() {
		return	ndkGetCurrentFileDuration(nativeHandle);
	}
	
	public String getCurrentFilePlayName() {
		return	ndkGetCurrentFilePlayName(nativeHandle);
	}
	
	public boolean getFileProperty(String filePath, T1RecFileProperty retProperty) {
		return	ndkGetFileProperty(nativeHandle, filePath, retProperty) == BRE_RET_SUCCESS;		
	}
	
	public boolean switchStreamMode(int mode) {
		// where mode : SM_Invalid(0), SM_Main(1), SM_Sub(2)
		return	ndkSwitchStreamMode(nativeHandle, mode) == BRE_RET_SUCCESS;		
	}
	
	public boolean clearDataStorage() {
		return  ndkClearDataStorage(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean rollbackDataStorage() {
		return  ndkRollbackDataStorage(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean setChannelList(int setOperation, T1ChannelListRetriever channelSetList) {
		// where setOperation : SCOM_ReplaceAll, SCOM_UpdateItems
		return	ndkSetChannelList(nativeHandle, setOperation, channelSetList) == BRE_RET_SUCCESS;
	}
	
	public boolean selectAudio(int mAudioMode, byte[] param) 
	{
		// Audio Selection
		// mAudioMode: 
		// AM_Main:			Select main audio ; param is null
		// AM_Sub:			Select sub audio ; param is null
		// AM_Both:			Select both audio ; param is null
		// AM_Mono:			Select mono sound ; param is null
		// AM_Stereo:		Select stereo sound ; param is null
		// AM_ISO639Code:	Select ISO639Code ; param is non-null.

		return	ndkSelectAudio(nativeHandle, mAudioMode, param) == BRE_RET_SUCCESS;
	}
	
	public boolean getStatus(T1Status retStatus) {
		return	ndkGetStatus(nativeHandle, retStatus) == BRE_RET_SUCCESS;
	}
	
	public boolean getLastError(T1Error retLastError) {
		return	ndkGetLastError(nativeHandle, retLastError) == BRE_RET_SUCCESS;
	}
	
	public boolean getChannelListFirst(T1ChannelListRetriever channelGetList) {
		return	ndkGetChannelListFirst(nativeHandle, channelGetList) == BRE_RET_SUCCESS;
	}
	
	public boolean getChannelListNext(T1ChannelListRetriever channelGetList) {
		return ndkGetChannelListNext(nativeHandle, channelGetList) == BRE_RET_SUCCESS;
	}
	
	public boolean getChannelListEnd(T1ChannelListRetriever channelGetList) {
		return ndkGetChannelListEnd(nativeHandle, channelGetList) == BRE_RET_SUCCESS;
	}
	
	/**
	 * Asks for pages with count set to 10: getChannelListFirst first, then getChannelListNext
	 * until the retriever's remain reaches 0. Then it calls getChannelListEnd and returns the list
	 * the retriever holds. If any First or Next call fails, the loop ends and the method returns
	 * null rather than an empty list, and End is not called.
	 */
	public List<T1ChannelInfo> getDVBTChannelList() {
		List<T1ChannelInfo> chList = null;
		T1ChannelListRetriever chListRetriever = new T1ChannelListRetriever();
		chListRetriever.standard = T1ChannelListRetriever.BROADCAST_DVBT;
		chListRetriever.count = 10;
		boolean result = getChannelListFirst(chListRetriever);
		while (result) {
			if (chListRetriever.remain == 0) {
				// copy list
				getChannelListEnd(chListRetriever);
				chList = chListRetriever.getChannelList();
				break;
			} else {
				result = getChannelListNext(chListRetriever);
			}
		}
		return chList;
	}
	
	/**
	 * Same paging as the DVB-T list, using the ISDB-T standard.
	 */
	public List<T1ChannelInfo> getISDBTChannelList() {
		List<T1ChannelInfo> chList = null;
		T1ChannelListRetriever chListRetriever = new T1ChannelListRetriever();
		chListRetriever.standard = T1ChannelListRetriever.BROADCAST_ISDBT;
		chListRetriever.count = 10;
		boolean result = getChannelListFirst(chListRetriever);
		while (result) {
			if (chListRetriever.remain == 0) {
				// copy list
				getChannelListEnd(chListRetriever);
				chList = chListRetriever.getChannelList();
				break;
			} else {
				result = getChannelListNext(chListRetriever);
			}
		}
		return chList;
	}
	
	public boolean clearChannelInfo() {
		return ndkClearChannelInfo(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	public boolean getEpgListFirst(String condStr, T1EpgListRetriever epgListGetInfo){
		return ndkGetEpgListFirst(nativeHandle, condStr, epgListGetInfo) == BRE_RET_SUCCESS;
	}
	public boolean getEpgListNext(T1EpgListRetriever epgListGetInfo){
		return ndkGetEpgListNext(nativeHandle, epgListGetInfo) == BRE_RET_SUCCESS;
	}
	public boolean getEpgListEnd(T1EpgListRetriever epgListGetInfo){
		return ndkGetEpgListEnd(nativeHandle, epgListGetInfo) == BRE_RET_SUCCESS;
	}
	
	/**
	 * chKey.toTuneString() becomes the condition string for getEpgListFirst, so chKey must not be
	 * null. The paging matches getDVBTChannelList: the list is returned once remain reaches 0, and
	 * null is returned if a page request fails.
	 */
	public List<T1EventInfo> getDVBTEventList(T1ChannelKey chKey){
		List<T1EventInfo> chInfo = null;
		T1EpgListRetriever getInfo = new T1EpgListRetriever();
		getInfo.standard = T1ChannelListRetriever.BROADCAST_DVBT;
		getInfo.count = 10;
		boolean result = getEpgListFirst(chKey.toTuneString(), getInfo);
		while (result) {
			if (getInfo.remain == 0) {
				// copy list
				getEpgListEnd(getInfo);
				chInfo = getInfo.getEventList();
				break;
			} else {
				result = getEpgListNext(getInfo);
			}
		}
		return chInfo;
	}
	
	/**
	 * Same paging as the DVB-T event list, using the ISDB-T standard.
	 */
	public List<T1EventInfo> getISDBTEventList(T1ChannelKey chKey) {
		List<T1EventInfo> chList = null;
		T1EpgListRetriever getInfo = new T1EpgListRetriever();
		getInfo.standard = T1ChannelListRetriever.BROADCAST_ISDBT;
		getInfo.count = 10;
		boolean result = getEpgListFirst(chKey.toTuneString(), getInfo);
		while (result) {
			if (getInfo.remain == 0) {
				// copy list
				getEpgListEnd(getInfo);
				chList = getInfo.getEventList();
				break;
			} else {
				result = getEpgListNext(getInfo);
			}
		}
		return chList;
	}
	
	public boolean clearEventInfo() {
		return ndkClearEpgInfo(nativeHandle) == BRE_RET_SUCCESS;
	}
	
	
	/**
	 * Reads into a 128-byte buffer and uses the size the native side reports, minus one, so the
	 * last reported byte is left out of the string. For example, a size of 6 gives a 5-character
	 * string. The bytes are decoded with the platform default charset, and null is returned when
	 * the native call fails.
	 */
	protected String getStringParam(int id) {
		byte buffer[] = new byte[128];
		MutableInteger SizeOfReturnData = new MutableInteger();
		if (ndkGetParam(nativeHandle, id, buffer, SizeOfReturnData) != BRE_RET_SUCCESS)
			return null;
		return new String(buffer, 0, SizeOfReturnData.value - 1);
	}
	
	/**
	 * Succeeds only when the native call succeeds and exactly 4 bytes come back. Those bytes are
	 * read as a little-endian 32-bit value, so 0x2C 0x01 0x00 0x00 gives 300. On failure
	 * returnValue is left unchanged and false is returned.
	 */
	protected boolean getIntParam(int id, MutableInteger returnValue) {
		boolean ret = false;
		byte buffer[] = new byte[4];
		MutableInteger SizeOfReturnData = new MutableInteger();
		if (ndkGetParam(nativeHandle, id, buffer, SizeOfReturnData) == BRE_RET_SUCCESS && SizeOfReturnData.value == 4) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
			ByteReader byteReader = new ByteReader(byteArrayInputStream);
			try {
				long nValue = byteReader.readInt32LE();
				returnValue.value = (int) nValue;
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;

	}
	
	/**
	 * Encodes Value as 4 little-endian bytes, so 300 becomes 0x2C 0x01 0x00 0x00. Returns true
	 * only when ndkSetParam returns success and also sets succeeded to true.
	 */
	protected boolean setIntParam(int id, int Value) {
		boolean ret = false;
		
		ByteArrayOutputStream param = new ByteArrayOutputStream();
		ByteWriter byteWriter = new ByteWriter(param);
		long nValue = Value;
		try {
			byteWriter.writeInt32LE(nValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MutableBoolean succeeded = new MutableBoolean();
		if (ndkSetParam(nativeHandle, id, param.toByteArray(), succeeded) == BRE_RET_SUCCESS) {
			ret = succeeded.value;
		}
		return ret;
	}

	/**
	 * Returns -1 when the read fails; the int getters below follow the same pattern.
	 */
	public int getNumOfScanChannel() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(BRE_GET_NUM_OF_SCAN_CHANNEL,val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	/**
	 * Falls back to true when the read fails, while isBatteryCharging falls back to false.
	 */
	public boolean hasBattery() {
		MutableInteger val = new MutableInteger();
		boolean bRet;
		if (getIntParam(RCV_GET_HAS_BATTERY,val))
			bRet = val.value != 0;
		else
			bRet = true;
    	return bRet;
    }
    
	public boolean isBatteryCharging() {
		MutableInteger val = new MutableInteger();
		boolean bRet;
		if (getIntParam(RCV_GET_BATTERY_IS_CHARGING,val))
			bRet = val.value != 0;
		else
			bRet = false;
    	return bRet;
    }
    
	public int getInbandPower() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_HW_INBANDPOWER,val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	public int getSNR() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_HW_SNR,val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	public int getBER() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_HW_BER,val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	public String getHardwareVersion() {
		return getStringParam(RCV_GET_HARDWARE_VERSION);
    }

	public String getFirmwareVersion() {
		return getStringParam(RCV_GET_FIRMWARE_VERSION);
    }

	/**
	 * Reads the whole raw resource in one read, sized by available(), and returns false if that
	 * read throws. The stream is closed in finally, and any error from close is ignored. The bytes
	 * are then passed to native code in a single call.
	 */
	public boolean upgradeReceiverFirmware(int resource_id) {
		byte[] firmware;

		InputStream inputStream = applicationContext.getResources().openRawResource(resource_id);

		try {
			firmware = new byte[inputStream.available()];
			inputStream.read(firmware);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Cannot read the FIRMWARE from the resource");
			return false;
		} finally {
			try { inputStream.close(); } catch (IOException e) { }
		}

		return ndkUpgradeReceiverFirmware(nativeHandle, firmware) == BRE_RET_SUCCESS;
	}
	
	public long getAirTime() {
		return ndkGetAirTime(nativeHandle);
	}

	/**
	 * A native value of 0 is returned as 0. Any other value gets the default zone's raw offset
	 * added after dividing it by 1000, so the native air time is treated as seconds. For UTC+9 the
	 * offset is 32,400,000 ms, which adds 32,400. Raw offset leaves out daylight saving.
	 */
	public long getAirTimeLocal() {
		long airTimeUTC = this.getAirTime();
		if (airTimeUTC != 0) {
			long airTimeLocal = TimeZone.getDefault().getRawOffset(); 
			airTimeLocal = airTimeUTC + (airTimeLocal / 1000); // TimeZone.getDefault().getRawOffset() returns miliseconds
			return airTimeLocal;
		}
		else
			return 0;
		
	}
	
	public int getSignalStrength() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_SIGNAL_STRENGTH, val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }
	
	public int getBatteryLevel() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_BATTERY_LEVEL, val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }
	
	public int getAutoShutdownTime() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_AUTOSHUTDOWNTIME, val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	/**
	 * Returns BRE_RET_SUCCESS (1) or 0 rather than a boolean; setUsbMode and
	 * setEnableSubscribeMessage do the same.
	 */
	public int setAutoShutdownTime(int time) {
		int nRet;
		if (setIntParam(RCV_SET_AUTOSHUTDOWNTIME, time))
			nRet = BRE_RET_SUCCESS;
		else
			nRet = 0;
    	return nRet;
	}
	
	public int getBufferedBytes() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_BUFFERED_BYTES, val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	public int getUsbMode() {
		MutableInteger val = new MutableInteger();
		int nRet;
		if (getIntParam(RCV_GET_USB_MODE, val))
			nRet = val.value;
		else
			nRet = -1;
    	return nRet;
    }

	public int setUsbMode(int mode) {
		int nRet;
		if (setIntParam(RCV_SET_USB_MODE, mode))
			nRet = BRE_RET_SUCCESS;
		else
			nRet = 0;
    	return nRet;
	}

	/**
	 * Sends 1 to enable and 0 to disable through the BRE_SET_ENABLE_SUBSCRIBE_MESSAGE parameter.
	 */
	public int setEnableSubscribeMessage(boolean bSubscribe) {
		int retValue;
		if (setIntParam(BRE_SET_ENABLE_SUBSCRIBE_MESSAGE, bSubscribe ? 1 : 0))
			retValue = BRE_RET_SUCCESS;
		else 
			retValue = 0;
		return retValue;
	}
	
	
	//////////////
	// wrapper types
	//////////////
    protected class MutableBoolean {
		/**
		 * Out-parameter that ndkSetParam fills, apart from its return code.
		 */
		public boolean value;
	}
	
    protected class MutableInteger {
		/**
		 * Out-parameter for ndkGetParam's returned byte count and for getIntParam's decoded value.
		 */
		public int value;
	}

	//////////////
	// lib loading
	//////////////
	protected void loadNativeLibraries() {
		// Load order puts shared dependencies ahead of brengine, which is loaded last. The SDK
		// string is parsed as an integer, and the two extra audio libraries are loaded only on
		// that manufacturer at API levels 12 and 13.
		if (Build.MANUFACTURER.equals("samsung") && 
				Integer.parseInt(Build.VERSION.SDK) >= 12 && Integer.parseInt(Build.VERSION.SDK) <= 13) {
				// for API levels 12-13 only
				System.loadLibrary("wilhelm");
				System.loadLibrary("OpenSLES");
		}	
		// Loaded on every path, before the player and engine libraries.
		System.loadLibrary("stlport_shared");

		if (jcfgStandard == JCFG_STANDARD.DVBT) {
			System.loadLibrary("MGFFmpegAndroid");
		} else if (jcfgStandard == JCFG_STANDARD.OneSeg_Japan) {
			System.loadLibrary("mgonesegjpnplayer");
		} else if (jcfgStandard == JCFG_STANDARD.OneSeg_Brazil) {
			System.loadLibrary("mgonesegbrzplayer");
		}
		// Loaded after whichever player library the standard chose.
		System.loadLibrary("brengine");
	}
	
	//////////////
	// native functions
	//////////////
	protected native int ndkSetApplicationContext(Object jContext);
	/**
	 * The returned handle is the first argument to every other ndk call.
	 */
	protected native int ndkCreate();
	protected native int ndkInitialize(int nativeEngineHandle, String standard);
	protected native int ndkFinalize(int nativeEngineHandle);
	protected native int ndkDestroy(int nativeEngineHandle);
	protected native int ndkSetVideoView(int nativeEngineHandle, ViewGroup jView);
	protected native int ndkSetView(int nativeEngineHandle, ViewGroup jView, int view_type, Object jParam);
	protected native int ndkSubscribeMessage(int nativeEngineHandle, long msg);
	protected native int ndkUnsubscribeMessage(int nativeEngineHandle, long msg);
	protected native int ndkConnect(int nativeEngineHandle, String tunerInfo);
	protected native int ndkTune(int nativeEngineHandle, String tuneString);
	protected native int ndkPlay(int nativeEngineHandle);
	protected native int ndkStop(int nativeEngineHandle);
	protected native int ndkStartScan(int nativeEngineHandle, String scanStandard);
	protected native int ndkStopScan(int nativeEngineHandle, int bSave);
	protected native int ndkPauseScan(int nativeEngineHandle);
	protected native int ndkResumeScan(int nativeEngineHandle);
	protected native int ndkPrepareRecord(int nativeEngineHandle, String prepareString);
	protected native int ndkStartRecord(int nativeEngineHandle);
	protected native int ndkStopRecord(int nativeEngineHandle);
	protected native int ndkGetCurrentRecordName(int nativeEngineHandle, T1RecordName currentName);
	protected native int ndkPrepareFilePlay(int nativeEngineHandle, String filePath);
	protected native int ndkStartFilePlay(int nativeEngineHandle);
	protected native int ndkPauseFilePlay(int nativeEngineHandle);
	protected native int ndkResumeFilePlay(int nativeEngineHandle);
	protected native int ndkRestartFilePlay(int nativeEngineHandle);
	protected native int ndkStopFilePlay(int nativeEngineHandle);
	protected native int ndkSetPositionFilePlay(int nativeEngineHandle, long offsetMilliSecond);
	protected native long ndkGetPositionFilePlay(int nativeEngineHandle);
	protected native long ndkGetCurrentFileDuration(int nativeEngineHandle);
	protected native String ndkGetCurrentFilePlayName(int nativeEngineHandle);
	protected native int ndkGetFileProperty(int nativeEngineHandle, String filePath, T1RecFileProperty retProperty);
	protected native int ndkSwitchStreamMode(int nativeEngineHandle, int mode);
	protected native int ndkClearDataStorage(int nativeEngineHandle);
	protected native int ndkRollbackDataStorage(int nativeEngineHandle);
	protected native int ndkSetChannelList(int nativeEngineHandle, int setOperation, T1ChannelListRetriever channelSetList);
	protected native int ndkSelectAudio(int nativeEngineHandle, int mAudioMode, byte[] param);
	protected native int ndkGetStatus(int nativeEngineHandle, T1Status retStatus);
	protected native int ndkGetLastError(int nativeEngineHandle, T1Error retLastError);
	protected native int ndkGetChannelListFirst(int nativeEngineHandle, T1ChannelListRetriever channelGetList);
	protected native int ndkGetChannelListNext(int nativeEngineHandle, T1ChannelListRetriever channelGetList);
	protected native int ndkGetChannelListEnd(int nativeEngineHandle, T1ChannelListRetriever channelGetList);
	protected native int ndkClearChannelInfo(int nativeEngineHandle);
	protected native int ndkGetEpgListFirst(int nativeEngineHandle, String channelKey, T1EpgListRetriever epgListGetInfo);
	protected native int ndkGetEpgListNext(int nativeEngineHandle, T1EpgListRetriever epgListGetInfo);
	protected native int ndkGetEpgListEnd(int nativeEngineHandle, T1EpgListRetriever epgListGetInfo);
	protected native int ndkClearEpgInfo(int nativeEngineHandle);
	/**
	 * Fills returnData and writes the number of bytes it wrote into SizeOfReturnData.
	 */
	protected native int ndkGetParam(int nativeEngineHandle, int Id, byte[] returnData, MutableInteger SizeOfReturnData);
	/**
	 * Sets succeeded separately from the returned result code.
	 */
	protected native int ndkSetParam(int nativeEngineHandle, int Id, byte[] Value, MutableBoolean succeeded);
	protected native int ndkUpgradeReceiverFirmware(int nativeEngineHandle, byte[] firmware);
	protected native long ndkGetAirTime(int nativeEngineHandle);
	
}
