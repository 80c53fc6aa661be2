/*
 * Binds scan results to list rows: each row is inflated from the layout passed to the constructor,
 * or reused, and its two text views get the channel's type and its name.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.DvbTUsb.R;

/**
 * Rows of the channels found by a scan: the channel's type, then its name.
 */
class AutoScanChannelListAdapter extends ArrayAdapter<MyChannelInfo> {
	private int layout;

	public AutoScanChannelListAdapter(Context context, int layout, List<MyChannelInfo> channels) {
		super(context, layout, channels);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps its views and only has its texts set again; inflating with
		// attachToRoot false leaves adding the row to the list view.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		MyChannelInfo channel = getItem(position);
		((TextView) convertView.findViewById(R.id.channelType)).setText(channel.channelType);
		((TextView) convertView.findViewById(R.id.channelName)).setText(channel.channelName);
		return convertView;
	}
}
