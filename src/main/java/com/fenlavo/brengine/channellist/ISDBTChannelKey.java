/*
 * Identifies an ISDB-T service by frequency and channel number and renders it as a tune string
 * tagged standard=oneseg-japan or as a debug string.
 */
package com.fenlavo.brengine.channellist;

public class ISDBTChannelKey extends T1ChannelKey {
	public int frequency;
	public int channelNumber;
	
	public static ISDBTChannelKey createISDBTChannelKey(int frequency, int channelNumber) {
		ISDBTChannelKey ck = new ISDBTChannelKey();
		ck.frequency = frequency;
		ck.channelNumber = channelNumber;
		return ck;
	}
	
	public String toTuneString() {
		return "frequency=" + frequency + "; channelNumber=" + channelNumber + "; standard=oneseg-japan";
	}

	@Override
	public String toString() {
		// The debug form prints only the frequency.
		return "ISDBTChannelKey [frequency=" + frequency + "]";
	}
}
