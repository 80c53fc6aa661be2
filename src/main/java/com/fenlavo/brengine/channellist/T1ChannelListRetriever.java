/*
 * Collects T1ChannelInfo entries in insertion order and logs each name as it is added. It exposes
 * the list with index access, and the BROADCAST_ constants give numeric codes for broadcast
 * standards.
 */
package com.fenlavo.brengine.channellist;

import com.fenlavo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class T1ChannelListRetriever {
	public static final int BROADCAST_DVBT = 1;
	public static final int BROADCAST_ISDBT = 2;
	public static final int BROADCAST_ATSC_MH = 3;
	public static final int BROADCAST_TDMB = 4;
	public static final int BROADCAST_CMMB = 5;
	public List<T1ChannelInfo> channelList = new ArrayList<T1ChannelInfo>();
	public int standard;
	public int key;
	public int read;
	public int remain;
	public int count;
	
	public boolean addChannelInfo(T1ChannelInfo channel) {
		Log.i("T1", "addChannel : " + channel.name);
		return channelList.add(channel);
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up here.
	 */
	public List<T1ChannelInfo> getChannelList() {
		return channelList;
	}
	
	public T1ChannelInfo getChannelInfo(int index) {
		return channelList.get(index);
	}

}
