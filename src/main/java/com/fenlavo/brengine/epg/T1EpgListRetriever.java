package com.fenlavo.brengine.epg;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the events of one channel out of the engine, count at a time, the same way as
 * T1ChannelListRetriever: each page is appended to eventList and remain says how many are left.
 */
public class T1EpgListRetriever {
	/**
	 * Pages are only appended, so a reused retriever keeps the events of earlier pages.
	 */
	public List<T1EventInfo> eventList = new ArrayList<T1EventInfo>();
	public int standard;
	public int remain;
	public int count;

	public boolean addEventInfo(T1EventInfo event) {
		// ArrayList.add always returns true.
		return eventList.add(event);
	}

	public List<T1EventInfo> getEventList() {
		return eventList;
	}
}
