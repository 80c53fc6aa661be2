/*
 * Drives ChannelList with four channels, a TV, a radio, a hidden TV and another TV, to check which
 * lists the hide and radio flags put them in, how an edit of the hide filter is applied or
 * dropped, and how selection sets the current channel.
 */
package com.fenlavo.t1data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TV and radio lists and the show/hide filter of channel edit. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
	/**
	 * All channels share one frequency and bandwidth; the key's third value is the name's length.
	 */
	private static T1ChannelInfo channel(String name, boolean radio, boolean hidden) {
		return T1ChannelInfo.createChannelInfo(DVBTChannelKey.createDVBTChannelKey(474000000, 8000000, name.length()), name, radio, 1, false, hidden);
	}

	/**
	 * JUnit makes a new test instance for each test method, so each test starts from this same
	 * list.
	 */
	private final ChannelList list = new ChannelList(Arrays.asList(channel("One", false, false), channel("Radio", true, false),
			channel("Hidden", false, true), channel("Two", false, false)));

	@Test
	public void tvAndRadioAreSplitAndHiddenChannelsLeftOutOfTheLists() {
		assertEquals(4, list.size());
		assertEquals(3, list.getTVListAll().size());
		assertEquals(Arrays.asList("One", "Two"), names(list.getTVListHandle()));
		assertEquals(Arrays.asList("Radio"), names(list.getRadioListHandle()));
	}

	@Test
	public void editShowsEveryChannelAndApplyKeepsTheNewFilter() {
		list.beginFilterEditMode();
		assertEquals(Arrays.asList("One", "Hidden", "Two"), names(list.getTVListHandle()));
		assertEquals(Arrays.asList(false, true, false), list.getTVListHideFilter());
		// The filter indexes the TV list of edit mode, so index 1 is Hidden though it is third in
		// the full list; One becomes hidden and Hidden shown.
		list.getTVListHideFilter().set(0, true);
		list.getTVListHideFilter().set(1, false);
		list.endFilterEditMode(true);
		assertEquals(Arrays.asList("Hidden", "Two"), names(list.getTVListHandle()));
		// Applying writes the filter back to the channel objects as well as to the lists.
		assertEquals(true, list.get(0).isHidden());
	}

	@Test
	public void cancellingTheEditKeepsTheOldFilter() {
		list.beginFilterEditMode();
		list.getTVListHideFilter().set(0, true);
		list.endFilterEditMode(false);
		assertEquals(Arrays.asList("One", "Two"), names(list.getTVListHandle()));
	}

	@Test
	public void selectingAChannelMakesItCurrentAndUnselectsTheOthers() {
		list.get(0).setSelected(true);
		list.get(3).setSelected(true);
		assertSame(list.get(3), list.getCurrentChannel());
		assertEquals(false, list.get(0).isSelected());

		// a shorter list copied in brings its own current channel, here none
		list.copyFrom(new ChannelList(Arrays.asList(channel("One", false, false))));
		assertEquals(null, list.getCurrentChannel());
	}

	private static java.util.List<String> names(java.util.List<Channel> channels) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (Channel c : channels) names.add(c.getName());
		return names;
	}
}
