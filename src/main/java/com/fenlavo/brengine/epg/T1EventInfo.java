package com.fenlavo.brengine.epg;

import java.util.Date;

/**
 * One EPG event as the engine reports it; duration is in seconds.
 */
public class T1EventInfo {
	public int eventId;
	public Date startTime;
	/**
	 * Seconds, so the event ends at startTime plus duration * 1000 ms.
	 */
	public int duration;
	public String programName;
	public String programDescription;
	public int eitVersionNumber;
	public String channelKey;
}
