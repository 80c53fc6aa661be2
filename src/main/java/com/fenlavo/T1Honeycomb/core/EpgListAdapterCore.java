/*
 * Binds EPG list rows for an ArrayAdapter that delegates to it. The constructor resolves the row
 * layout and child ids by name, and getView inflates or reuses a row, caches its children in a
 * ViewHolder kept as the view's tag, and fills them from the Program at that position.
 * replaceProgramList refills the shared programList and asks the parent adapter to redraw.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.t1data.Program;

import java.util.List;

public class EpgListAdapterCore {
	private final String TAG = "T1Honeycomb.core";
	private Parameter param;

	/**
	 * Static, so all instances share these ids and each construction overwrites them; they stay 0
	 * until the first constructor runs.
	 */
	private static class ResourceId {
		public static int epg_list_item = 0;
		public static int layLIN_EpgListDateSeparator = 0;
		public static int text_EpgListDateSeparator = 0;
		public static int layLIN_EpgListInfo = 0;
		public static int text_EpgListStart = 0;
		public static int text_EpgListEvent = 0;
		public static int text_EpgListSynopsis = 0;
	}

	public static class ViewHolder {
		public LinearLayout layLIN_EpgListDateSeparator;
		public TextView text_EpgListDateSeparator;
		public LinearLayout layLIN_EpgListInfo;
		public TextView text_EpgListStart;
		public TextView text_EpgListEvent;
		public TextView text_EpgListSynopsis;
	}

	public static class Parameter {
		public Context context;
		public ArrayAdapter<?> parentAdapter;
		public List<Program> programList;
		/**
		 * Used only for separator text, so it must be set before a non-first row whose programme
		 * isFirstOfDay is bound.
		 */
		public DateTimeFormatter dateSeparatorFormatter = null;
	}

	
	public EpgListAdapterCore(Parameter param) {
		SLogger.FUNCTION_CALL(TAG,param);
		this.param = param;
		getResourceId();

	}

	private void getResourceId() {
		ResourceFinder resFinder = ResourceFinder.getInstance();

		ResourceId.epg_list_item = resFinder.findResourceId("layout",
				"epg_list_item");
		ResourceId.layLIN_EpgListDateSeparator = resFinder.findResourceId("id",
				"layLIN_EpgListDateSeparator");

		ResourceId.text_EpgListDateSeparator = resFinder.findResourceId("id",
				"text_EpgListDateSeparator");
		ResourceId.layLIN_EpgListInfo = resFinder.findResourceId("id",
				"layLIN_EpgListInfo");
		ResourceId.text_EpgListStart = resFinder.findResourceId("id",
				"text_EpgListStart");
		ResourceId.text_EpgListEvent = resFinder.findResourceId("id",
				"text_EpgListEvent");
		ResourceId.text_EpgListSynopsis = resFinder.findResourceId("id",
				"text_EpgListSynopsis");
	}
	
	
	public void replaceProgramList(List<Program> li)
	{
		SLogger.FUNCTION_CALL(TAG,li);
		// Refills the existing list object rather than replacing it; if li is that same object,
		// clear empties it first and nothing is added back.
		param.programList.clear();
		for(Program pg : li)
		{
			param.programList.add(pg);
		}
		param.parentAdapter.notifyDataSetChanged();
		
	}

	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
	}

	public ArrayAdapter<?> getParentAdapter()
	{
		return param.parentAdapter;
	}

	public GetViewRes getView(int position, View convertView, ViewGroup parent) {
		// An empty or null list yields null instead of a row, so callers must handle a null
		// result.
		if(param.programList == null || param.programList.size() == 0) {
			SLogger.w(TAG,"EpgListAdapterCore - programList is empty (%d)",position);
			return null;
		}
		View v = convertView;
		ViewHolder views = null;

		// A new row has its children looked up once and stored as the tag; a reused convertView is
		// assumed to have been inflated here.
		if (v == null) {
			SLogger.i(TAG,"EpgListAdapterCore - create new viewholder (current Position: %d)",position);
			LayoutInflater li = (LayoutInflater) param.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(ResourceId.epg_list_item, null);

			views = new ViewHolder();
			views.layLIN_EpgListDateSeparator = (LinearLayout) v
					.findViewById(ResourceId.layLIN_EpgListDateSeparator);
			views.text_EpgListDateSeparator = (TextView) v
					.findViewById(ResourceId.text_EpgListDateSeparator);
			views.layLIN_EpgListInfo = (LinearLayout) v
					.findViewById(ResourceId.layLIN_EpgListInfo);
			views.text_EpgListStart = (TextView) v
					.findViewById(ResourceId.text_EpgListStart);
			views.text_EpgListEvent = (TextView) v
					.findViewById(ResourceId.text_EpgListEvent);
			views.text_EpgListSynopsis = (TextView) v
					.findViewById(ResourceId.text_EpgListSynopsis);
			v.setTag(views);
		} else {
			views = (ViewHolder) v.getTag();
		}
		GetViewRes res = null;
		// position is not range-checked; the caller's row count must match programList.
		Program pgm = param.programList.get(position);
		if(pgm != null) {
			// Row 0 never shows a separator, because the fragment header already shows its date:
			// position 0 first-of-day stays hidden, while position 7 first-of-day shows its
			// formatted start time.
			if (position != 0 && pgm.isFirstOfDay()) {
				SafeCall.setText(views.text_EpgListDateSeparator, param.dateSeparatorFormatter.format(pgm.getStartTime()));
				SafeCall.setVisibility(views.layLIN_EpgListDateSeparator, View.VISIBLE);
			} else {
				// Hiding explicitly matters because a recycled row may still show the separator
				// from its previous position.
				SafeCall.setVisibility(views.layLIN_EpgListDateSeparator, View.GONE);
			}
	
			SafeCall.setText(views.text_EpgListStart, pgm.getStartTimeHHMMStr());
			SafeCall.setText(views.text_EpgListEvent, pgm.getName());
			SafeCall.setText(views.text_EpgListSynopsis, pgm.getDescription());
	
			// A null Program leaves res null even though a row may have been inflated.
			res = new GetViewRes();
			res.viewListItem = v;
			res.holder = views;
		}
		return res;
	}
}
