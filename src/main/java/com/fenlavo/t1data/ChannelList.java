/*
 * Holds every channel in listAll and sorts each into a TV or radio pair of lists: All holds every
 * channel of that kind, and Handle holds the ones currently shown. Outside edit mode the Handle
 * lists hold only non-hidden channels. beginFilterEditMode puts every channel into them and
 * snapshots each hidden flag into a parallel HideFilter list. endFilterEditMode reads that list by
 * index to apply or drop the edits and rebuild the Handle lists. A listener given to each added
 * channel moves currChIdx to the newly selected channel and deselects the others.
 */
package com.fenlavo.t1data;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelList implements Iterable<Channel> {
	private final String TAG = "T1Honeycomb.core";

	protected List<Channel> listAll = new ArrayList<Channel>();

	protected List<Channel> tvListAll = new ArrayList<Channel>();
	protected List<Channel> tvListHandle = new ArrayList<Channel>();
	protected List<Boolean> tvListHideFilter = new ArrayList<Boolean>();

	protected List<Channel> radioListAll = new ArrayList<Channel>();
	protected List<Channel> radioListHandle = new ArrayList<Channel>();
	protected List<Boolean> radioListHideFilter = new ArrayList<Boolean>();

	protected boolean editMode = false;

	protected int currChIdx;

	/**
	 * Runs only when a channel is being selected. A channel not in listAll gives index -1 and
	 * leaves the others selected.
	 */
	ListItemSelectedListener onChannelSelected = new ListItemSelectedListener() {
		@Override
		public void onSelected(Object arg) {
			if (listAll == null || listAll.size() == 0)
				return;

			Channel ch = (Channel) arg;

			currChIdx = listAll.indexOf(ch);

			// only one channel stays selected: deselect all others
			if (currChIdx >= 0) {
				for (Channel chInfo : listAll) {
					if (ch != chInfo) {
						chInfo.setSelected(false);
					}
				}
			}
		}
	};

	public ChannelList() {
		currChIdx = -1;
		editMode = false;
	}

	public ChannelList(ChannelList list) {
		currChIdx = -1;
		// The channels are shared with the source list, not copied, and add points each one's
		// listener at this list. Selections made on them then update this list's currChIdx instead
		// of the source's.
		copyFrom(list);
	}

	public ChannelList(List<T1ChannelInfo> list) {
		currChIdx = -1;
		clear();

		if (list != null) {
			for (T1ChannelInfo channelInfo : list) {
				add(new Channel(channelInfo));

				// Each source channel is followed by channelDupeCount copies, each copy's number
				// raised by another 100: with a count of 2, channel 7 gets copies 107 and 207.
				if (Constant.useDuplicateChannel) {
					for (int i = 0; i < Constant.channelDupeCount; i++) {
						T1ChannelInfo ch = new T1ChannelInfo();
						ch.key = channelInfo.key;
						ch.name = channelInfo.name;
						ch.isAudioOnly = channelInfo.isAudioOnly;
						ch.logicalChannelNumber = channelInfo.logicalChannelNumber + (i + 1) * 100;

						add(new Channel(ch, true));

						SLogger.i(TAG, "Channel Duplicated for testing");
					}
				}
			}

			editMode = false;
		}
	}

	public List<Channel> getTVListAll() {
		return tvListAll;
	}

	public List<Channel> getTVListHandle() {
		return tvListHandle;
	}

	public List<Boolean> getTVListHideFilter() {
		return tvListHideFilter;
	}

	public List<Channel> getRadioListAll() {
		return radioListAll;
	}

	public List<Channel> getRadioListHandle() {
		return radioListHandle;
	}

	public List<Boolean> getRadioListHideFilter() {
		return radioListHideFilter;
	}

	public int getCurrentIndex() {
		return currChIdx;
	}

	public Channel getCurrentChannel() {
		if (currChIdx == -1) {
			return null;
		}

		return get(currChIdx);
	}

	public void copyFrom(ChannelList list) {
		clear();
		currChIdx = -1;

		if (list != null) {
			for (Channel channel : list) {
				add(channel);
			}
			// the channels keep their order, so the copied list's current index holds here too
			currChIdx = list.currChIdx;

			editMode = false;
		}
	}

	public Channel get(int index) {
		if (index < 0) {
			return null;
		}

		return listAll.get(index);
	}

	/**
	 * Hidden flags are read only here, so later setHidden calls leave the Handle lists unchanged
	 * until endFilterEditMode rebuilds them.
	 */
	private void add(Channel channel) {
		if (channel != null) {
			listAll.add(channel);
			channel.setOnSelectionChanged(onChannelSelected);
			if (!channel.isAudioChannel()) {
				if (!channel.isHidden())
					tvListHandle.add(channel);
				tvListAll.add(channel);
			} else {
				if (!channel.isHidden())
					radioListHandle.add(channel);
				radioListAll.add(channel);
			}
		}
	}

	/**
	 * The HideFilter lists are not cleared here; handleAllList rebuilds them when edit mode
	 * starts.
	 */
	public void clear() {
		listAll.clear();
		tvListAll.clear();
		tvListHandle.clear();
		radioListAll.clear();
		radioListHandle.clear();
	}

	public int size() {
		return listAll.size();
	}

	@Override
	public Iterator<Channel> iterator() {
		return listAll.iterator();
	}

	private void handleAllList() {
		tvListHandle.clear();
		tvListHideFilter.clear();

		for (Channel tvCh : tvListAll) {
			tvListHandle.add(tvCh);
			tvListHideFilter.add(tvCh.isHidden());
		}

		radioListHandle.clear();
		radioListHideFilter.clear();

		for (Channel radioCh : radioListAll) {
			radioListHandle.add(radioCh);
			radioListHideFilter.add(radioCh.isHidden());
		}
	}

	public void beginFilterEditMode() {
		if (!editMode) {
			handleAllList();
			editMode = true;
		}
	}

	/**
	 * With apply false the snapshot is dropped and the Handle lists are rebuilt from each
	 * channel's current hidden flag. The filters are read by index, so tvListAll and radioListAll
	 * must not change during edit mode.
	 */
	public void endFilterEditMode(boolean apply) {
		if (editMode) {
			tvListHandle.clear();

			for (int i = 0; i < tvListAll.size(); i++) {
				boolean isHidden = tvListHideFilter.get(i);
				Channel ch = tvListAll.get(i);

				if (apply) {
					ch.setHidden(isHidden);
				}

				if (!ch.isHidden()) {
					tvListHandle.add(ch);
				}
			}

			radioListHandle.clear();

			for (int i = 0; i < radioListAll.size(); i++) {
				boolean isHidden = radioListHideFilter.get(i);
				Channel ch = radioListAll.get(i);

				if (apply) {
					ch.setHidden(isHidden);
				}

				if (!ch.isHidden()) {
					radioListHandle.add(ch);
				}
			}

			editMode = false;
		}
	}

	/**
	 * Points every channel's listener back at this list, for example after copyFrom in another
	 * list has taken over the same channels.
	 */
	protected void registerSelectedListner() {
		if (listAll.size() > 0) {
			for (Channel ch : listAll) {
				ch.setOnSelectionChanged(onChannelSelected);
			}
		}
	}
}
