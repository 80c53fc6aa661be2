/*
 * Builds the semicolon-separated scan parameter string for the engine from the country held in
 * static state. The country IDs and worldwide step constants here are read by FrequencyInfo, which
 * maps selectedCountry (and, for WOLRD, worldWideScanStep) to a start frequency, bandwidth and
 * channel count. getScanPram produces an over-the-air scan string and getScanPramFile a
 * file-source one. Both read selectedCountry, so it must be set first: at -1 no case matches and
 * the fresh FrequencyInfo keeps start, bandwidth and count at zero.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

import com.fenlavo.SLogger;

import jp.co.velbemex.android.DvbTUsb.Constant;

public class CountryChannelListInfo 
{		
	// Country information
	public static final int AUSTRAILIA = 0;
	public static final int AUSTRIA = 1;
	public static final int BELGIUM = 2;
	public static final int BRITAIN = 3;
	public static final int CZECH = 4;
	public static final int DENMARK = 5;
	public static final int FINLAND = 6;
	public static final int FRANCE = 7;
	public static final int GERMANY = 8;
	public static final int GREECE = 9;
	public static final int HUNGARY = 10;
	public static final int ITALY = 11;
	public static final int NETHERLANDS = 12;
	public static final int NORWAY = 13;
	public static final int POLAND = 14;
	public static final int PORTUGAL = 15;
	public static final int SPAIN = 16;
	public static final int SWEDEN = 17;
	public static final int SWITZERLAND = 18;
	public static final int TURKEY = 19;
	public static final int TAIWAN = 20;
	public static final int WOLRD = 21;
	
	/**
	 * Steps of a worldwide scan; FrequencyInfo reads worldWideScanStep only when selectedCountry
	 * is WOLRD, and any step other than 0 or 1 selects the 6 MHz band.
	 */
	public static final int STEP_EUROPE = 0;
	public static final int STEP_AUSTRAILIA = 1;
	public static final int STEP_ASIA = 2;
	public static int worldWideScanStep = 0;
	public static final int MAX_STEP_WORLDWIDE = 3;
	
	/**
	 * -1 means no country chosen; it matches no case in FrequencyInfo, so all three scan values
	 * stay zero.
	 */
	public static int selectedCountry = -1;
	
	public static final int MAX_CHANNEL_WORLD = 162;
	
	private final static String TAG = "Logitec DVB-T";
	
	public static String getScanPram(boolean clearstorage)
	{
		SLogger.FUNCTION_START(TAG);
		SLogger.i(TAG, "getScanPram - clearstorage : %b", clearstorage);
		
		FrequencyInfo freqInfo = new FrequencyInfo().getFrequencyInfo(selectedCountry);
        // For AUSTRAILIA with clearstorage true this yields
        // "type=air;start=522500000;bandwidth=7000000;count=43;timeout=25000;clearstorage=1".
        StringBuffer scanParam = new StringBuffer();
        scanParam.append("type=air;");
        scanParam.append("start=" + freqInfo.startFrequency + ";");
        scanParam.append("bandwidth=" + freqInfo.bandwidth + ";");
        scanParam.append("count=" + freqInfo.count + ";");
        scanParam.append("timeout=25000;");
        if (clearstorage)
            scanParam.append("clearstorage=1");
        else
            scanParam.append("clearstorage=0");
        
        
        SLogger.FUNCTION_RETURN(TAG, scanParam.toString());
        return scanParam.toString();
	}
	
	public static String getScanPramFile(boolean clearstorage)
	{
		SLogger.FUNCTION_START(TAG);
		SLogger.i(TAG, "getScanPram - clearstorage : %b", clearstorage);
		
		FrequencyInfo freqInfo = new FrequencyInfo().getFrequencyInfo(selectedCountry);
		StringBuffer scanParam = new StringBuffer();
		// If getDebugFileLocation throws, the whole append is skipped, so the string then begins
		// at "start=" without "type=file;".
		try {scanParam.append("type=file;" + Constant.getDebugFileLocation());} catch (Exception e) {}
        scanParam.append("start=" + freqInfo.startFrequency + ";");
        scanParam.append("bandwidth=" + freqInfo.bandwidth + ";");
        scanParam.append("count=" + freqInfo.count + ";");
        scanParam.append("timeout=15000;");
        if (clearstorage)
            scanParam.append("clearstorage=1");
        else
            scanParam.append("clearstorage=0");
        
        return scanParam.toString();
	}
}
