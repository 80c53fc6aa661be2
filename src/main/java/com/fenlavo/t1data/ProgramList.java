/*
 * Builds and queries the Program entries of one guide schedule, copied either from another
 * ProgramList or from T1EventInfo events. Building from events flags the first entry of each day
 * and can append a copy of every event shifted one day later. Queries take an air time in
 * milliseconds. cleanUpPastProgram drops finished entries from the head, getCurrentProgram finds
 * the entry on air, and getNextProgram steps to the following entry if it starts within 24 hours.
 * Cleanup stops at the first unfinished entry, so it removes every finished entry only when the
 * list is in start-time order.
 */
package com.fenlavo.t1data;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProgramList implements Iterable<Program> {
	private static final String TAG = "T1Honeycomb.core";
	protected List<Program>	list	= new ArrayList<Program>();

	/**
	 * Holds the smallest end time among entries added since the last clear(), or Long.MAX_VALUE
	 * when there are none. cleanUpPastProgram resets it to the new head's end time instead of
	 * rescanning.
	 */
	private long			fastestEndTimeInMilli	= Long.MAX_VALUE;

	public ProgramList() {
	}

	public ProgramList(ProgramList arg) {
		copyFrom(arg);
	}

	public ProgramList(List<T1EventInfo> arg) {
		copyFrom(arg);
	}

	public void copyFrom(ProgramList arg, boolean isDuplicated) {
		clear();
		if(null != arg )
			for (Program pg : arg) {
				// Entries are shared, not cloned. Both lists hold the same Program objects, so
				// firstOfDay flags come from the source.
				add(pg);
			}
	}

	public void copyFrom(ProgramList arg) {
		copyFrom(arg, false);
	}

	public void copyFrom(List<T1EventInfo> arg, boolean isDuplicated) {
		clear();

		if(null != arg) {
			int lastDate = -1;
			for (T1EventInfo t1EventInfo : arg) {
				Program pgm = new Program(t1EventInfo, isDuplicated);
				// getDate() returns the day of the month in the default time zone, and a day
				// change is detected by comparing only that number. For events on the 14th, 14th
				// and 15th, the first and third are flagged. A null event gives a null start time,
				// which throws here.
				int date = pgm.getStartTime().getDate();
				if (date != lastDate) {
					pgm.setFirstOfDay(true);
					lastDate = date;
				}
				add(pgm);
			}
			// append a copy of every event shifted by one day
			if (isDuplicated)
				for (T1EventInfo t1EventInfo : arg) {
					T1EventInfo dupeInfo = new T1EventInfo();
					dupeInfo.eventId = t1EventInfo.eventId;
					// 1000L * 60 * 60 * 24 is 86,400,000 ms, one day. The long literal keeps the
					// product in long arithmetic.
					dupeInfo.startTime = new Date(t1EventInfo.startTime.getTime() + 1000L * 60 * 60 * 24);
					dupeInfo.duration = t1EventInfo.duration;
					dupeInfo.programName = t1EventInfo.programName;
					dupeInfo.programDescription = t1EventInfo.programDescription;
					dupeInfo.eitVersionNumber = t1EventInfo.eitVersionNumber;
					dupeInfo.channelKey = t1EventInfo.channelKey;

					Program pgm = new Program(dupeInfo, isDuplicated);
					int date = pgm.getStartTime().getDate();
					// lastDate carries over from the first loop, so the first copy is flagged only
					// if its day differs from the last original's.
					if (date != lastDate) {
						pgm.setFirstOfDay(true);
						lastDate = date;
					}
					add(pgm);
				}
		}
	}

	public void copyFrom(List<T1EventInfo> arg) {
		copyFrom(arg, false);
	}

	 
	public Program get(int index) {
		return list.get(index);
	}

	public List<Program> getList() {
		return list;
	}

	public void clear() {
		fastestEndTimeInMilli = Long.MAX_VALUE;
		list.clear();
	}

	public int size() {
		return list.size();
	}

	public void add(Program arg) {
		if (null != arg) {
			list.add(arg);
			if(arg.getEndTimeInMilli() < fastestEndTimeInMilli) 
				fastestEndTimeInMilli = arg.getEndTimeInMilli();
		}
	}

	@Override
	public Iterator<Program> iterator() {
		return list.iterator();
	}

	public int cleanUpPastProgram(long airTimeMilli) {
		if(0 >= airTimeMilli || list.size() <= 0)
		{
			SLogger.w(TAG, "Invalid airtime or program count is 0");
			SLogger.FUNCTION_RETURN(TAG, 0);
			return 0;
		}
		int eraseCount = 0;
		do {
			Program item = get(0);
			// Removal stops at the first unfinished entry, so a finished entry behind it stays in
			// the list.
			if (!item.isFinishedProgram(airTimeMilli))
				break;
			SLogger.i(TAG, "Delete past program - ID:%d, StartTime:(%d) %s", item.getId(), item.getStartTimeInMilli(), item.getStartTime().toLocaleString());
			list.remove(0);
			eraseCount++;
		} while (list.size() > 0);
		
		if(eraseCount > 0)
			SLogger.i(TAG, "cleanupPastProgram() - %d Program left in the List, %d Programs erased.", list.size(), eraseCount);
		if(list.size() > 0) {
			// The new head's end time replaces the tracked minimum. If every entry was erased, the
			// old value is kept.
			fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();
			SLogger.i(TAG, "cleanupPastProgram() - Next fastest EndTime in Milli : %d", fastestEndTimeInMilli);
		}
		return eraseCount;
	}

	public Program getCurrentProgram(long airTimeMilli) {
		if(0 >= airTimeMilli || list.size() <= 0)
		{
			SLogger.w(TAG, "Invalid airtime or program count is 0");
			return null;
		}
		
		// The first entry whose half-open range contains the air time is returned. Any overlapping
		// entries after it are never returned.
		for (Program pg : list) {
			if(pg.isCurrentlyAirProgram(airTimeMilli))
				return pg;
		}
		return null;
	}

	public Program getNextProgram(Program currentPgm, long airTimeMilli) {
		if(null == list  || list.size() == 0) 
		{
			SLogger.w(TAG, "getNextProgram() - empty list.");
			return null;
		}
		
		int nextIdx = 0;
		if(null == currentPgm) {
			nextIdx = 0;
		}
		else {
			nextIdx = list.indexOf(currentPgm);
			// A program that is not in the list gives null, not the first entry.
			if(nextIdx == -1)
				return null;
			nextIdx += 1;
		}
		Program res = null;
		if(nextIdx < list.size()) {
			res  = list.get(nextIdx);
		}
		
		// An entry starting 24 hours or more after the air time is withheld. With an air time of
		// 0, a next entry starting at 86,400,000 ms gives null, while one starting at 86,399,999
		// ms is returned.
		if(null != res && airTimeMilli + 1000L * 60 * 60 * 24 <= res.getStartTimeInMilli()) {
			SLogger.i(TAG, "getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s", res.getId(), res.getName(), res.getStartTimeInMilli(), res.getStartTime().toLocaleString());
			res = null;
		}
		return res;
	}

}
