/*
 * Identifies a DVB-T service by frequency, bandwidth and program number, built through the static
 * factory, and renders it either as a semicolon-separated tune string or as a debug string.
 */
package com.fenlavo.brengine.channellist;

public class DVBTChannelKey extends T1ChannelKey {
	public int frequency;
	public int bandwidth;
	public int programNumber;
	public static DVBTChannelKey createDVBTChannelKey(int frequency, int bandwidth, int programNumber) {
		DVBTChannelKey ck = new DVBTChannelKey();
		ck.frequency = frequency;
		ck.bandwidth = bandwidth;
		ck.programNumber = programNumber;
		return ck;
	}
	
	/**
	 * Fields appear in fixed name=value order, ending with standard=dvb-t.
	 */
	public String toTuneString() {
		return "frequency=" + frequency + "; bandwidth=" + bandwidth + "; programNumber=" + programNumber + "; standard=dvb-t";
	}

	@Override
	public String toString() {
		return "DVBTChannelKey [frequency=" + frequency + ", bandwidth="
				+ bandwidth + ", programNumber=" + programNumber + "]";
	}
}
