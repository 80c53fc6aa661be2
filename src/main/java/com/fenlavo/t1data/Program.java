/*
 * Wraps one T1EventInfo guide event and derives its name, description, start, end and duration,
 * formatted times, and where it sits relative to a given air time. Each accessor first checks for
 * missing event data, logs a warning and returns a fallback value: an empty string, null or -1.
 * The air-time checks fall back to true from isFinishedProgram and false from the current and
 * future checks. The duplicated flag is fixed at construction and changes the name, description
 * and id the entry reports. ProgramList sets firstOfDay when it builds its list.
 */
package com.fenlavo.t1data;

import com.fenlavo.SLogger;
import com.fenlavo.Util;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Date;

public class Program {
	private static final String	TAG	= "T1Honeycomb.core";

	protected boolean			duplicated	= false;

	protected boolean	firstOfDay	= false;
	protected T1EventInfo	eventInfo;

	public Program() {
	}

	public Program(T1EventInfo info) {
		eventInfo = info;
		duplicated = false;
	}

	public Program(T1EventInfo info, boolean isDuplicated) {
		eventInfo = info;
		duplicated = isDuplicated;
		if (duplicated)
			SLogger.i(TAG, "DUPE PROGRAM Created");
	}

	public boolean isFirstOfDay() {
		return firstOfDay;
	}

	public void setFirstOfDay(boolean val) {
		firstOfDay = val;
	}

	public String getName() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "");
			return "";
		}
		return (!duplicated)?eventInfo.programName:String.format("%s %s %s %s ABCDEFGHIJKLMNOPQRSTUVWXYZ", eventInfo.programName, eventInfo.programName, eventInfo.programName, eventInfo.programName);
	}

	public String getDescription() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "** empty string");
			return "";
		}
		return (!duplicated)?eventInfo.programDescription:String.format("%s %s %s %s ABCDEFGHIJKLMNOPQRSTUVWXYZ", eventInfo.programDescription, eventInfo.programDescription, eventInfo.programDescription, eventInfo.programDescription);
	}

	public Date getStartTime() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "null");
			return null;
		}
		// If the event data exists but its startTime is null, the millisecond, end-time and HH:MM
		// methods throw NullPointerException.
		return eventInfo.startTime;
	}

	public long getStartTimeInMilli() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "-1");
			return -1;
		}
		return getStartTime().getTime();
	}

	public String getStartTimeHHMMStr() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "** empty string");
			return "";
		}
		return Util.getHMString(getStartTime());
	}

	public String getEndTimeHHMMStr() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "** empty string");
			return "";
		}
		// The end is computed as start plus duration rather than stored. For example, a start of
		// 1,000,000 ms with a 1800 s duration ends at 2,800,000 ms.
		return Util.getHMString(new Date(getStartTime().getTime() + getDurationInMilli()));
	}

	private int getDurationInSec() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "-1");
			return -1;
		}
		return eventInfo.duration;
	}

	public long getDurationInMilli() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "-1");
			return -1;
		}
		// eventInfo.duration is in seconds, so 1800 gives 1,800,000 ms.
		return getDurationInSec() * 1000;
	}

	public long getEndTimeInMilli() {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "-1");
			return -1;
		}
		return getStartTimeInMilli() + getDurationInMilli();
	}

	public boolean isFinishedProgram(long airTimeMilli) {
		if(null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "true");
			return true;
		}
		// An air time exactly at the end counts as finished, matching the half-open range in
		// isCurrentlyAirProgram.
		return getEndTimeInMilli() <= airTimeMilli;
	}
	
	public boolean isCurrentlyAirProgram(long airTimeMilli) {
		if(null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "true");
			return false;
		}
		// The airing range is half-open. With a start of 0 and a duration of 60 s, air time 59,999
		// is current, 60,000 is finished and not current, and -1 is future.
		return getStartTimeInMilli() <= airTimeMilli && airTimeMilli < getEndTimeInMilli();
	}

	public boolean isFutureScheduledProgram(long airTimeMilli) {
		if (null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "true");
			return false;
		}
		return airTimeMilli < getStartTimeInMilli();
	}

	public int getId() {
		if(null == eventInfo) {
			SLogger.w(TAG, "eventInfo is null");
			SLogger.FUNCTION_RETURN(TAG, "-1");
			return -1;
		}
		// duplicated programs share the event id, so offset it to keep ids distinct
		return (!duplicated)?eventInfo.eventId:eventInfo.eventId + hashCode();
	}

}
