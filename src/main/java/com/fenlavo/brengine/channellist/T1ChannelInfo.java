/*
 * Holds one channel-list entry: its channel key, display name, a logical channel number, and flags
 * for audio-only, favorite and hidden. Four static factories fill the fields, and each argument
 * left out falls back to false or to InvalidLogicalChNumber.
 */
package com.fenlavo.brengine.channellist;

public class T1ChannelInfo {
	/**
	 * Sentinel meaning no logical channel number was given; the two shortest factories store it.
	 */
	public static final int InvalidLogicalChNumber = -1;
	public T1ChannelKey key;
	public String name;
	public boolean isAudioOnly;
	public int logicalChannelNumber;
	public boolean isFavorite;
	public boolean isHidden;
	
	/**
	 * Fields are public, so callers may change any of them after creation.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name) {
		T1ChannelInfo info = new T1ChannelInfo();
		info.key = key;
		info.name = name;
		info.isAudioOnly = false;
		info.logicalChannelNumber = InvalidLogicalChNumber;
		info.isFavorite = false;
		info.isHidden = false;
		return info;
	}
	
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name, boolean isAudio) {
		T1ChannelInfo info = new T1ChannelInfo();
		info.key = key;
		info.name = name;
		info.isAudioOnly = isAudio;
		info.logicalChannelNumber = InvalidLogicalChNumber;
		info.isFavorite = false;
		info.isHidden = false;
		return info;
	}
	
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name, boolean isAudio, int logicalChannelNumber) {
		T1ChannelInfo info = new T1ChannelInfo();
		info.key = key;
		info.name = name;
		info.isAudioOnly = isAudio;
		info.logicalChannelNumber = logicalChannelNumber;
		info.isFavorite = false;
		info.isHidden = false;
		return info;
	}
	
	/**
	 * The only factory that sets the favorite and hidden flags from its arguments.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name, boolean isAudio, int logicalChannelNumber, boolean isFavorite, boolean isHidden) {
		T1ChannelInfo info = new T1ChannelInfo();
		info.key = key;
		info.name = name;
		info.isAudioOnly = isAudio;
		info.logicalChannelNumber = logicalChannelNumber;
		info.isFavorite = isFavorite;
		info.isHidden = isHidden;
		return info;
	}
	
	@Override
	public String toString() {
		// Only key and name are printed; the flags and channel number are left out.
		return "T1ChannelInfo [key=" + key + ", name=" + name + "]";
	}
}
