/*
 * Maps the single compile-time unitType setting to each engine setting it needs: the init, connect
 * and scan option strings, the storage and debug file names, the engine and channel-list
 * standards, and the scan step count. Each getter switches on unitType alone, so changing that one
 * field reconfigures all of them together. The option strings are key=value entries separated by
 * semicolons. getEngineScanString embeds getDebugFileLocation's text, which ends in "; " for that
 * reason.
 */
package jp.co.velbemex.android.DvbTUsb;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;

import jp.co.velbemex.android.DvbTUsb.ChannelScan.CountryChannelListInfo;

public final class Constant {
	final public static String LogTAG = "Logitec DVB-T";

	// Enable/Disable Logging
	final public static boolean useTraceLog = false;
	final public static boolean useInfoLog = false;
	final public static boolean useErrorLog = false;
	final public static boolean useWarnLog = false;

	final public static boolean useDuplicateChannel = false;
	final public static int channelDupeCount = 0;

	final public static boolean displayDetectedAirTime = false;
	/**
	 * Evaluates to 0 ms; the factors read as hours × 60 × 60 × 1000, so the leading number is a
	 * count of hours.
	 */
	final public static long airTimeShiftMilli = 0 * 60 * 60 * 1000;

	/**
	 * Selects the receiver and transport variant; every getter below switches on it, and being
	 * final it is fixed at compile time.
	 */
	final public static UNIT_TYPE unitType = UNIT_TYPE.DVBT_USB_SIANO;

	public enum UNIT_TYPE {
		DVBT_FILE, DVBT_WIFI_PORT8081, DVBT_WIFI_PORT9931, DVBT_WIFI_PORT9961, DVBT_USB_SIANO, ONESEG_JPN_FILE, ONESEG_JPN_USB_DONGLE, ONESEG_WIFI_PORT8083
	}

	/**
	 * DVB-T types share one demuxer/decoder prefix and differ only in the receiver entry; one-seg
	 * types also add a caption decoder. Each piece ends in "; ", which keeps the concatenated
	 * entries separated. The one-seg Wi-Fi string has no supportrecording entry.
	 */
	final public static String getEngineInitString() throws Exception {
		String res = "";
		switch (unitType) {
		case DVBT_FILE:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=file; ";
			res += "supportrecording=1; ";
			break;

		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=tivizen; ";
			res += "supportrecording=1; ";
			break;

		case DVBT_USB_SIANO:
			res = "storage=file; standard=dvb-t; demuxer=dvb-t; decoder=mgffmpeg-android; ";
			res += "receiver=android-usb-siano; ";
			res += "supportrecording=1; ";
			break;

		case ONESEG_JPN_FILE:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=file; captiondecoder=oneseg-japan-android; ";
			res += "supportrecording=1; ";
			break;

		case ONESEG_JPN_USB_DONGLE:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=android-usb; captiondecoder=oneseg-japan-android; ";
			res += "supportrecording=1; ";
			break;

		case ONESEG_WIFI_PORT8083:
			res = "storage=file; standard=oneseg-japan; demuxer=tpplayer-oneseg-android; decoder=tpplayer-oneseg-android; ";
			res += "receiver=tivizen; captiondecoder=oneseg-japan-android; ";
			break;

		// Reached only for a UNIT_TYPE constant with no case here; a new enum value needs a case
		// in each getter of this class, or that getter throws.
		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * Chooses by broadcast standard only: the five DVB-T types share one file name and the three
	 * one-seg types another.
	 */
	final public static String getStorageFilename() throws Exception {
		String res = "";
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_USB_SIANO:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = "chinfo_DVBT.dat";
			break;

		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = "chinfo_onesegJPN.dat";
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * Returns a file= entry ending in "; ", and only the DVB-T file type adds multi=1.
	 */
	final public static String getDebugFileLocation() throws Exception {
		String res = "";
		switch (unitType) {
		case DVBT_FILE:
			res += "file=/sdcard/dvbt; multi=1; ";
			break;

		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
		case DVBT_USB_SIANO:
			res += "file=/sdcard/dvbt.ts; ";
			break;

		case ONESEG_JPN_FILE:
			res += "file=/sdcard/oneseg.ts; ";
			break;

		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res += "file=/sdcard/oneseg.ts; ";
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * A microcode_resid of -1 means no microcode entry. For example, with the USB DVB-T type, 1234
	 * gives "standard=dvb-t; microcodeResId=1234" and -1 gives "standard=dvb-t; ". The one-seg USB
	 * type follows the same pattern. Wi-Fi types ignore the argument and use a fixed device URL,
	 * and file types return an empty string.
	 */
	final public static String getEngineConnectString(int microcode_resid) throws Exception {
		String res = "";
		switch (unitType) {
		case DVBT_FILE:
			res += "";
			break;

		case DVBT_WIFI_PORT8081:
			res += "standard=dvb-t; clientId=TVNBWEBAPPCLIENT; deviceUrl=http://192.168.16.30:8081/tvnb";
			break;
		case DVBT_WIFI_PORT9931:
			res += "standard=dvb-t; clientId=TVNBWEBAPPCLIENT; deviceUrl=http://192.168.16.30:9931/tvnb";
			break;
		case DVBT_WIFI_PORT9961:
			res += "standard=dvb-t; clientId=TVNBWEBAPPCLIENT; deviceUrl=http://192.168.16.30:9961/tvnb";
			break;

		case DVBT_USB_SIANO:
			if (microcode_resid != -1) {
				res += "standard=dvb-t;";
				res += " microcodeResId=" + microcode_resid;
			} else
				res += "standard=dvb-t; ";
			break;

		case ONESEG_JPN_FILE:
			res += "";
			break;

		case ONESEG_JPN_USB_DONGLE:
			if (microcode_resid != -1) {
				res += "standard=oneseg-japan;";
				res += " microcodeResId=" + microcode_resid;
			} else
				res += "standard=oneseg-japan; ";
			break;

		case ONESEG_WIFI_PORT8083:
			res += "standard=oneseg-japan; clientId=TVNBWEBAPPCLIENT; deviceUrl=http://203.0.113.10:8083/1seg/1seg.cgi";
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	@SuppressWarnings("deprecation")
	final public static BREngine.JCFG_STANDARD getEngineStandard() throws Exception {
		BREngine.JCFG_STANDARD res;
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_USB_SIANO:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = BREngine.JCFG_STANDARD.DVBT;
			break;

		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = BREngine.JCFG_STANDARD.OneSeg_Japan;
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * Returns DVB-T for every DVB-T unit type and ISDB-T for every one-seg unit type, matching the
	 * split in getEngineStandard.
	 */
	final public static int getChannelListStandard() throws Exception {
		int res;
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_USB_SIANO:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = T1ChannelListRetriever.BROADCAST_DVBT;
			break;

		case ONESEG_JPN_FILE:
		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = T1ChannelListRetriever.BROADCAST_ISDBT;
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * ClearStorage becomes clearstorage=1 or 0 in the one-seg strings and is passed on for DVB-T,
	 * whose strings come from CountryChannelListInfo (a file variant for DVBT_FILE). For example,
	 * the one-seg file type with true gives "type=file; " + the debug file entry + the fixed
	 * tuning entries + " clearstorage=1".
	 */
	final public static String getEngineScanString(boolean ClearStorage) throws Exception {
		String res = "";
		switch (unitType) {
		case DVBT_FILE:
			res = CountryChannelListInfo.getScanPramFile(ClearStorage);
			break;

		case DVBT_WIFI_PORT8081:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = CountryChannelListInfo.getScanPram(ClearStorage);
			break;

		case DVBT_USB_SIANO:
			res = CountryChannelListInfo.getScanPram(ClearStorage);
			break;

		case ONESEG_JPN_FILE:
			// getDebugFileLocation supplies the file= entry that sits between "type=file; " and
			// start=, and any exception it throws propagates from here.
			res = "type=file; " + Constant.getDebugFileLocation()
					+ "start=557143000; bandwidth=6000000; count=1; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000;"
					+ " clearstorage=";
			if (ClearStorage) {
				res += "1";
			} else {
				res += "0";
			}
			break;

		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = "type=air; start=473143000; bandwidth=6000000; count=50; skip-pat-check=1; register-no-si-channel=1;"
					+ " defaultname=Unknown; timeout=15000; clearstorage=";
			if (ClearStorage)
				res += "1";
			else
				res += "0";
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}

	/**
	 * 49 for DVB-T, 1 for the one-seg file type and 50 for the other one-seg types; the last two
	 * equal the count= values in getEngineScanString.
	 */
	final public static int getEngineScanTotalStep() throws Exception {
		int res;
		switch (unitType) {
		case DVBT_FILE:
		case DVBT_WIFI_PORT8081:
		case DVBT_USB_SIANO:
		case DVBT_WIFI_PORT9931:
		case DVBT_WIFI_PORT9961:
			res = 49;
			break;

		case ONESEG_JPN_FILE:
			res = 1;
			break;

		case ONESEG_JPN_USB_DONGLE:
		case ONESEG_WIFI_PORT8083:
			res = 50;
			break;

		default:
			throw (new Exception("Unknwon Unit Type"));
		}
		return res;
	}
}
