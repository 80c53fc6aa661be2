/*
 * Builds the channel list for radio services by passing the label RADIO CHANNEL and the
 * DataManager channel list's radio handle and hide filter to ChannelListAdapter.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;

import com.fenlavo.T1Honeycomb.core.DataManager;

public class RadioChannelListAdapter extends ChannelListAdapter {
    public RadioChannelListAdapter(Context context) {
        super(context, "RADIO CHANNEL", DataManager.getInstance().getChannelList().getRadioListHandle(), DataManager.getInstance().getChannelList().getRadioListHideFilter());
    }
}
