package com.fenlavo.brengine.channellist;

/**
 * Identifies a channel for one broadcast standard; toString serves as its identity.
 */
public abstract class T1ChannelKey {
	/**
	 * "key=value; " pairs that the engine tunes with.
	 */
	public abstract String toTuneString();
}
