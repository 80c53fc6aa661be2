/*
 * Drives the EPG fragment. The fragment forwards its lifecycle calls here, and onCreateView
 * inflates the layout, finds the child views, wires listeners and fetches DataManager. Then
 * buildEpgList attaches the list adapter and keeps its EpgListAdapterCore, and displayChannel
 * fills the header and replaces the rows. A scroll listener keeps the date header in step with the
 * first visible programme and enables the Now button away from the top. Calls must come in that
 * order, and setCoreMessageHandler must come before any back click.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.t1data.Channel;

import java.util.Collections;
import java.util.Date;

public class EpgListFragmentCore {
	private final String TAG = "T1Honeycomb.core";
	private final String LogPrefix = "EpgListFragmentCore-";

	private Parameter param;

	private static class ResourceId {
		public static int frag_epg_list = 0;
	}

	private ListView list_Epg;
	private ImageButton btn_EpgListBack;
	private TextView text_EpgListChName;
	private TextView text_EpgListDate;
	private ImageButton btn_EpgListNow;

	private View fragmentView;
	private Activity parentActivity;
	private Handler coreMessageHandler;
	private DataManager dataManager;
	private EpgListAdapterCore adapterCore;

	/**
	 * Day of month (Date.getDate) last written to the date header; -1 matches no day, so the first
	 * scroll event always writes it.
	 */
	private int lastDate = -1;
	/**
	 * The back button and the channel name share this listener and send CLOSE_EPG_DETAIL to the
	 * core handler; setCoreMessageHandler must be called before either is clicked.
	 */
	private View.OnClickListener returnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SLogger.FUNCTION_CALL(TAG,"returnListener");
			coreMessageHandler.sendEmptyMessage(CoreMessage.CLOSE_EPG_DETAIL);
		}
	};

	public TextView getChannelNameTextView() {
		return text_EpgListChName;
	}
	
	public TextView getDateTextView() {
		return text_EpgListDate;
	}

	/**
	 * Set by displayChannel; the scroll listener indexes this channel's programmes by visible row,
	 * so rows map correctly only while it matches the adapter's list.
	 */
	public Channel channelToDisplay;

	public static class Parameter {
		public Fragment fragment = null;
		public DateTimeFormatter NowFormatter = null;
	}

	public Channel getChannel() {
		return channelToDisplay;
	}

	public void setCoreMessageHandler(Handler msgHandler) {
		coreMessageHandler = msgHandler;
	}

	/**
	 * Fails with a checked Exception when param or its fragment is null; views are created later,
	 * in onCreateView.
	 */
	public EpgListFragmentCore(Parameter param) throws Exception {
		SLogger.FUNCTION_CALL(TAG,param);
		if (param == null) {
			throw new Exception(LogPrefix + "resHolder is null");
		}

		if (param.fragment == null) {
			throw new Exception(LogPrefix + "pairFragment is null");
		}
		this.param = param;
	}

	private void retrieveResourceId() {
		SLogger.FUNCTION_START(TAG);
		ResourceFinder resFinder = ResourceFinder.getInstance();

		ResourceId.frag_epg_list = resFinder.findResourceId("layout",
				"frag_epg_list");
		SLogger.FUNCTION_RETURN(TAG);
	}

	private void retrieveUIObjRefs() {
		SLogger.FUNCTION_CALL(TAG);
		ResourceFinder resFinder = ResourceFinder.getInstance();

		list_Epg = (ListView) resFinder.findView(fragmentView, "list_Epg");
		btn_EpgListBack = (ImageButton) resFinder.findView(fragmentView,
				"btn_EpgListBack");
		text_EpgListChName = (TextView) resFinder.findView(fragmentView,
				"text_EpgListChName");
		text_EpgListDate = (TextView) resFinder.findView(fragmentView,
				"text_EpgListDate");
		btn_EpgListNow = (ImageButton) resFinder.findView(fragmentView,
				"btn_EpgListNow");
	}

	/**
	 * Must run after retrieveUIObjRefs, since every view used here is dereferenced without a null
	 * check.
	 */
	private void registerHandler() {
		SLogger.FUNCTION_CALL(TAG);
		btn_EpgListBack.setOnClickListener(returnListener);
		text_EpgListChName.setOnClickListener(returnListener);

		btn_EpgListNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLogger.FUNCTION_CALL(TAG,"btn_EpgListNow");
				scrollToTop();
			}
		});

		list_Epg.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (channelToDisplay == null
						|| channelToDisplay.getProgramList() == null
						|| channelToDisplay.getProgramList().size() == 0) {
					return;
				}
				// firstVisibleItem indexes the channel's list directly, assuming the adapter shows
				// the same programmes in the same order.
				Date date = channelToDisplay.getProgramList()
						.get(firstVisibleItem).getStartTime();
				// Only the day of month is compared: scrolling from a programme on the 14th to one
				// on the 15th rewrites the header once, but the same day number in another month
				// would not.
				if (date.getDate() != lastDate) {
					SafeCall.setText(text_EpgListDate,param.NowFormatter.format(date));
					lastDate = date.getDate();

				}
				// Now is disabled at row 0, where scrollToTop would not move anything.
				if (firstVisibleItem == 0) {
					SafeCall.setEnabled(btn_EpgListNow, false);
				} else {
					SafeCall.setEnabled(btn_EpgListNow, true);
				}
			}
		});
	}

	/**
	 * Puts row 0, the first programme, flush with the top of the list.
	 */
	private void scrollToTop() {
		list_Epg.setSelectionFromTop(0, 0);
	}

	public void onAttach(Activity activity) {
		SLogger.FUNCTION_CALL(TAG,activity);
		parentActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_CALL(TAG,savedInstanceState);
		// Publishes this core under a fixed key; onDestroy removes the same key.
		InstanceBowl.getInstance().put("core.EpgListFragmentCore", this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		SLogger.FUNCTION_CALL(TAG,inflater,container,savedInstanceState);
		// The layout id must be resolved before inflation, and views must be found before
		// listeners are attached.
		retrieveResourceId();
		fragmentView = inflater.inflate(ResourceId.frag_epg_list, container, false);
		retrieveUIObjRefs();
		registerHandler();
		dataManager = DataManager.getInstance();
		return fragmentView;
	}

	public void onPause() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onDestroyView() {
		SLogger.FUNCTION_CALL(TAG);

	}

	public void onDestroy() {
		SLogger.FUNCTION_CALL(TAG);
		InstanceBowl.getInstance().remove("core.EpgListFragmentCore");
	}

	public void buildEpgList(ArrayAdapter<?> adapter) {
		SLogger.FUNCTION_START(TAG,adapter);
		// The adapter must implement CoreAccessible and return an EpgListAdapterCore, or the cast
		// throws; displayChannel and notifyDataChanged both need adapterCore set here.
		adapterCore = (EpgListAdapterCore)((CoreAccessible)adapter).getCore();
		list_Epg.setAdapter(adapter);
		list_Epg.setItemsCanFocus(true);
		list_Epg.setDividerHeight(0);
	}

	public void displayChannel(Channel ch) {
		channelToDisplay = ch;
		// A null channel is still stored, so scroll updates stop, but the header and rows keep
		// what they last showed.
		if(channelToDisplay == null )
		{
			return;
		}
		SafeCall.setText(text_EpgListChName, channelToDisplay.getName());

		if (channelToDisplay.getProgramList() != null
				&& channelToDisplay.getProgramList().size() != 0) {
			// The header shows the first programme's start, or DataManager's air time when there
			// are none, which needs onCreateView to have set dataManager.
			SafeCall.setText(text_EpgListDate,param.NowFormatter.format(channelToDisplay
							.getProgramList().get(0).getStartTime()));
		} else {
			SafeCall.setText(text_EpgListDate,param.NowFormatter.format(dataManager.getAirTimeMilli()));
		}

		// Passes the channel's list, or an empty one when it has none, into the adapter's list and
		// then jumps to the first row.
		adapterCore.replaceProgramList(channelToDisplay.getProgramList() != null
				? channelToDisplay.getProgramList().getList() : Collections.emptyList());

		scrollToTop();
	}

	public void hide() {
		SLogger.FUNCTION_START(TAG);
		// Acts on the inflated root, which is null before onCreateView.
		SafeCall.setVisibility(fragmentView,View.GONE);
		SLogger.FUNCTION_RETURN(TAG);
	}

	public void show() {
		SLogger.FUNCTION_START(TAG);
		SafeCall.setVisibility(fragmentView,View.VISIBLE);
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	public void notifyDataChanged(){
		SLogger.FUNCTION_CALL(TAG);
		// Requires buildEpgList to have set adapterCore.
		adapterCore.getParentAdapter().notifyDataSetChanged();
	}
}
