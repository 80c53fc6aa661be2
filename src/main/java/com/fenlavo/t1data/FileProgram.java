/*
 * Holds one program entry with channel and guide details, a file name, recording times, resume
 * position, watch flags, and UI state for selection and playback. One constructor fills it from a
 * Channel and a Program, the other from a bare file name. Serialization skips the listener and the
 * selected, playing and paused flags, so after deserialization they are null and false. Selecting
 * an entry calls its listener before the flag changes, so a FileProgramList can deselect the other
 * entries first.
 */
package com.fenlavo.t1data;

import com.fenlavo.PrintableObject;
import com.fenlavo.Util;

import java.io.Serializable;
import java.util.Date;

public class FileProgram extends PrintableObject implements Serializable {
	private static final long serialVersionUID = -1619236277660753028L;
	protected transient ListItemSelectedListener	selectedListner;

	protected int		logicalChannelNumber	= 0;
	/**
	 * String fields default to a single space. Entries built from a file name keep " " as the
	 * channel name and description, and a null Channel or Program leaves its own fields at these
	 * defaults.
	 */
	protected String	channelName				= " ";
	protected String	programName				= " ";
	protected String	description				= " ";
	protected long		epgStartTimeMilli		= 0;
	protected String	filename				= " ";
	protected long		recordAtAirtimeMilli	= 0;
	protected long		recordDurationMilli		= 0;
	protected long		lastPlayPosition		= 0;
	protected boolean	watched					= false;
	protected boolean	watchCompleted			= false;
	protected transient boolean	selected				= false;
	protected transient boolean	playing					= false;
	protected transient boolean	paused					= false;

	public FileProgram(Channel chInfo, Program pgmInfo) {
		if (null != chInfo) {
			logicalChannelNumber = chInfo.getLogicalChannelNumber();
			channelName = chInfo.getName();
		}

		if (null != pgmInfo) {
			programName = pgmInfo.getName();
			description = pgmInfo.getDescription();
			// Program returns -1 when it has no event data, so this field can hold -1 as well as 0
			// when no start time is known.
			epgStartTimeMilli = pgmInfo.getStartTimeInMilli();
		}
	}

	public FileProgram(String filename) {
		this.filename = filename;
		// The file name doubles as the display name because there is no guide data for this entry.
		programName = filename;
	}

	public int getLogicalChannelNumber() {
		return logicalChannelNumber;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getProgramName() {
		return programName;
	}

	public String getDescription() {
		return description;
	}

	public long getEpgStartTimeMilli() {
		return epgStartTimeMilli;
	}

	public Date getEpgStartTime() {
		return new Date(epgStartTimeMilli);
	}

	public void setEpgStartTimeMilli(long val) {
		epgStartTimeMilli = val;
	}

	public void setEpgStartTime(Date val) {
		// A null Date throws NullPointerException here.
		epgStartTimeMilli = val.getTime();
	}

	public String getFilename() {
		return filename;
	}

	public long getRecordAtAirtimeMilli() {
		return recordAtAirtimeMilli;
	}

	public void setRecordAtAirtimeMilli(long val) {
		recordAtAirtimeMilli = val;
		// The file name comes from the wall clock at call time, not from val. A clock reading of
		// 5000 ms gives "5000.ts", and each call replaces the previous name.
		filename = System.currentTimeMillis() + ".ts";
	}

	public long getRecordDurationMilli() {
		return recordDurationMilli;
	}

	public String getRecordDurationHHMMStr() {
		return Util.getDurationHMSString(recordDurationMilli);
	}

	public void setRecordDurationMilli(long val) {
		recordDurationMilli = val;
	}

	public long getLastPlayPosition() {
		return lastPlayPosition;
	}

	public void setLastPlayPosition(long val) {
		lastPlayPosition = val;
	}

	public boolean isWatched() {
		return watched;
	}

	public void setWatched(boolean val) {
		watched = val;
	}

	public boolean isWatchCompleted() {
		return watchCompleted;
	}

	public void setWatchCompleted(boolean val) {
		watchCompleted = val;
	}
	
	public void setOnSelectionChanged(ListItemSelectedListener selectedListner) {
		this.selectedListner = selectedListner;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean val) {
		// The listener runs while isSelected() still returns the old value.
		if (val && selectedListner != null)
			selectedListner.onSelected(this);
		
		// Playback state is cleared only when the entry goes from selected to unselected.
		if (selected && val == false) {
			playing = false;
			paused = false;
		}

		selected = val;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean val) {
		playing = val;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean val) {
		paused = val;
	}
	
}
