/*
 * Channel list adapter titled "TV CHANNEL", built on the TV list handle and TV hide filter of the
 * shared DataManager's channel list.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class TVChannelListAdapter extends ChannelListAdapter 
{
	public TVChannelListAdapter(Context context)
	{
		super(context, "TV CHANNEL", DataManager.getInstance().getChannelList().getTVListHandle(), DataManager.getInstance().getChannelList().getTVListHideFilter());
	}
}
