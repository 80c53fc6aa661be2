/*
 * Turns a country ID into scan band parameters by filling its own three public fields and
 * returning itself, so a caller can chain new FrequencyInfo().getFrequencyInfo(id). It knows three
 * bands: 522500000 start with 7000000 bandwidth and 43 channels, 474000000 with 8000000 and 49,
 * and 473000000 with 6000000 and 70. For the WOLRD entry the band depends on
 * CountryChannelListInfo.worldWideScanStep rather than on the ID alone.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

class FrequencyInfo {

	

	public long startFrequency;
	public int bandwidth;
	public int count;
	
	/**
	 * An ID matching no case goes to default and leaves the fields as they were, which is all zero
	 * on a new object.
	 */
	public FrequencyInfo getFrequencyInfo(int countryId) {
		switch (countryId) {
		
		case CountryChannelListInfo.AUSTRAILIA:
			startFrequency = 522500000;
			bandwidth = 7000000;
			count = 43;
			break;
			
		case CountryChannelListInfo.AUSTRIA:
		case CountryChannelListInfo.BELGIUM:
		case CountryChannelListInfo.GERMANY:
		case CountryChannelListInfo.GREECE:
		case CountryChannelListInfo.ITALY:
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 49;
			break;
			
		case CountryChannelListInfo.BRITAIN:
		case CountryChannelListInfo.CZECH:
		case CountryChannelListInfo.DENMARK:
		case CountryChannelListInfo.FINLAND:
		case CountryChannelListInfo.FRANCE:
		case CountryChannelListInfo.HUNGARY:
		case CountryChannelListInfo.NETHERLANDS:
		case CountryChannelListInfo.NORWAY:
		case CountryChannelListInfo.POLAND:
		case CountryChannelListInfo.PORTUGAL:
		case CountryChannelListInfo.SPAIN:
		case CountryChannelListInfo.SWEDEN:
		case CountryChannelListInfo.SWITZERLAND:
		case CountryChannelListInfo.TURKEY:
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 49;
			break;

		case CountryChannelListInfo.TAIWAN:
			startFrequency = 473000000;
			bandwidth = 6000000;
			count = 70;
			break;
		
		// Step 0 picks the 8 MHz set, step 1 the 7 MHz set, and every other value, including 2 and
		// anything out of range, the 6 MHz set.
		case CountryChannelListInfo.WOLRD:
			if(CountryChannelListInfo.worldWideScanStep == CountryChannelListInfo.STEP_EUROPE)
			{
				startFrequency = 474000000;
				bandwidth = 8000000;
				count = 49;
			}
			else if(CountryChannelListInfo.worldWideScanStep == CountryChannelListInfo.STEP_AUSTRAILIA)
			{
				startFrequency = 522500000;
				bandwidth = 7000000;
				count = 43;
			}
			else
			{
				startFrequency = 473000000;
				bandwidth = 6000000;
				count = 70;
			}
			break;
			
		default:			
			break;
		}
		
		
		return this;
	}
	

}
