/*
 * Wraps one T1ChannelInfo for display and selection, adding a selection flag, a program list and a
 * duplicated flag for extra copies made from the same source info. Most getters return a
 * placeholder when no info is set. setSelected notifies the registered listener, which ChannelList
 * uses to keep only one channel selected.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.List;

public class Channel {

	private ListItemSelectedListener selectedListner;

	public void setOnSelectionChanged(ListItemSelectedListener onSelectionChanged) {
		this.selectedListner = onSelectionChanged;
	}

	protected boolean selected = false;
	protected ProgramList programList = new ProgramList();
	protected boolean duplicated = false;

	protected T1ChannelInfo channelInfo;

	public Channel() {
	}

	public Channel(T1ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
		duplicated = false;
	}

	public Channel(T1ChannelInfo channelInfo, boolean duplicated) {
		this.channelInfo = channelInfo;
		this.duplicated = duplicated;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The listener runs only when selecting and before selected changes. Its setSelected(false)
	 * calls on the other channels therefore do not call back into it.
	 */
	public void setSelected(boolean val) {
		if (val && selectedListner != null)
			selectedListner.onSelected(this);
		selected = val;
	}

	public boolean isDuplicated() {
		return duplicated;
	}

	public T1ChannelInfo getT1ChannelInfo() {
		return channelInfo;
	}

	private void clearProgramList() {
		if (programList == null) {
			programList = new ProgramList();
		}

		programList.clear();
	}

	/**
	 * Fills the existing list instead of replacing it, passing the duplicated flag along.
	 */
	public void setProgramList(ProgramList programs) {
		programList.copyFrom(programs, duplicated);
	}

	public void setProgramList(List<T1EventInfo> events) {
		programList.copyFrom(events, duplicated);
	}

	public String getName() {
		if (channelInfo == null) {
			return " ";
		}

		if (!duplicated) {
			return channelInfo.name;
		} else {
			// Duplicates share name and key with their source, so the logical channel number is
			// put in front to tell them apart.
			return String.format("[%d] %s agfqABC 가나 私は %s %s %s", channelInfo.logicalChannelNumber,
					channelInfo.name, channelInfo.name, channelInfo.name, channelInfo.name);
		}
	}

	public boolean isAudioChannel() {
		if (channelInfo == null) {
			return false;
		}

		return channelInfo.isAudioOnly;
	}

	public T1ChannelKey getKey() {
		if (channelInfo == null) {
			return null;
		}

		return channelInfo.key;
	}

	public ProgramList getProgramList() {
		return programList;
	}

	public int getLogicalChannelNumber() {
		if (channelInfo == null) {
			return -1;
		}

		return channelInfo.logicalChannelNumber;
	}

	public String getLogicalChannelNumberString() {
		int no = getLogicalChannelNumber();
		if (no < 0) {
			return " ";
		} else {
			return Integer.toString(no);
		}
	}

	/**
	 * Needs channelInfo set. Duplicates share their source's key, so the logical channel number is
	 * appended: a duplicate numbered 105 yields the key string followed by 105.
	 */
	public String getUniqueIdentifier() {
		if (!duplicated) {
			return channelInfo.key.toString();
		} else {
			return new StringBuilder(channelInfo.key.toString()).append(channelInfo.logicalChannelNumber).toString();
		}
	}

	public boolean isHidden() {
		if (channelInfo == null) {
			return true;
		}

		return channelInfo.isHidden;
	}

	public void setHidden(boolean val) {
		if (channelInfo != null) {
			channelInfo.isHidden = val;
		}
	}
}
