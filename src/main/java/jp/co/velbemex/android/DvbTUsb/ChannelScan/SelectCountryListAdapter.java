/*
 * Supplies rows for a country selection list, each row a country name and a radio button, from the
 * string array given at construction. One row at most is shown checked: the one whose position
 * equals selectedPosition, which the caller sets through setSelectedPosition. Rows are recycled
 * through convertView, so each getView call resets both the text and the checked state.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.velbemex.android.DvbTUsb.R;

public class SelectCountryListAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	int layout;
	/**
	 * -1 leaves every row unchecked.
	 */
	int selectedPosition = -1;
	
	String[] countryList;
	
	public SelectCountryListAdapter(Context context, int layout, String[] objects) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		
		this.countryList = objects;
	}
	
	public void setSelectedPosition(int _selectedPosition)
	{
		selectedPosition = _selectedPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view to reuse.
		if(convertView == null)
		{
			convertView = inflater.inflate(layout, parent, false);
		}
		
		TextView countryNameText = (TextView)convertView.findViewById(R.id.countryName);
		RadioButton countrySelected = (RadioButton)convertView.findViewById(R.id.countrySelected);
		
		countryNameText.setText((String)getItem(position));

		// Both branches are needed because a recycled row keeps the checked state of the row it
		// last showed.
		if(position == selectedPosition)
			countrySelected.setChecked(true);
		else 
			countrySelected.setChecked(false);
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than failing.
		return (countryList!=null) ? countryList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end of the array.
		return ((countryList!=null)&&(countryList.length > position))? countryList[position] : null;		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
