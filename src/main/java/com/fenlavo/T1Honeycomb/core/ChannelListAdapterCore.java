/*
 * Builds and fills the row views of a channel list for an ArrayAdapter, which calls getView and
 * gets back the row, its holder and the channel's selected flag. Layout and view ids are looked up
 * by name on each construction into static fields that every instance shares. Each row shows the
 * channel number and name and the present and following programme at the DataManager's air time.
 * In edit mode a show/hide checkbox, checked from hideFilter, replaces the EPG button. The EPG
 * button posts DISPLAY_EPG_DETAIL to the handler given to setCoreMessageHandler, so that handler
 * must be set before any click.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlavo.IsolateSelectedLayout;
import com.fenlavo.NonFocusableImageButton;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.Program;
import com.fenlavo.t1data.ProgramList;

import java.util.List;

public class ChannelListAdapterCore {
	private final String TAG = Constant.LogTAG;

	/**
	 * Static, so every constructor rewrites the same ids; getView treats a zero channel-number id
	 * as absent from the layout.
	 */
	private static class ResourceId {
		public static int channel_list_item = 0;
		public static int text_ChListChannelNo = 0;
		public static int text_ChListChannelName = 0;
		public static int text_ChListPresentEventStart = 0;
		public static int text_ChListPresentEvent = 0;
		public static int text_ChListFollowEventStart = 0;
		public static int text_ChListFollowEvent = 0;
		public static int btn_ChListOpenEPG = 0;
		public static int cb_ChListEditShowHide = 0;
		public static int pad_ChListPadding = 0;
		public static int layISO_ChListOpenEPGBtn = 0;
	}

	/**
	 * Inputs owned by the caller. channelList and hideFilter are read by the same index, and
	 * setEditMode may clear and refill hideFilter in place, so the caller's list changes too.
	 */
	public static class Parameter {
		public List<Channel> channelList;
		public List<Boolean> hideFilter;
		public Context context;
		public ArrayAdapter<?> parentAdapter;
		public String listName;
	}

	/**
	 * Returned by getView; getView returns null instead when the channel list is null or empty or
	 * the channel at the position is null.
	 */
	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
		public boolean isSelected;
	}

	private Parameter param;
	private Handler coreMessageHandler;
	protected DataManager dataMgr;
	private boolean editMode = false;

	public ChannelListAdapterCore(Parameter param) {
		SLogger.FUNCTION_CALL(Constant.LogTAG, param);
		this.param = param;
		this.dataMgr = DataManager.getInstance();
		this.getResourceId();
	}

	public void setCoreMessageHandler(Handler msgHandler) {
		this.coreMessageHandler = msgHandler;
	}

	/**
	 * On entering edit mode with mismatched sizes, rebuilds hideFilter from each channel's
	 * isHidden so getView can index it by position: 10 channels and 8 flags give a cleared list
	 * refilled with 10 flags. If the sizes already match, the existing flags are kept. Leaving
	 * edit mode never touches the filter.
	 */
	public void setEditMode(boolean val) {
		if (val && this.param.channelList.size() != this.param.hideFilter.size()){
			this.param.hideFilter.clear();
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			SLogger.e(TAG, "!$!$!$!$!!$!$!$!$ missmatch !$!$!$!$!!$!$!$!$");
			// Appends in channelList order, so flag i belongs to channel i.
			for (Channel ch : this.param.channelList){
				this.param.hideFilter.add(ch.isHidden());
			}
		}
		this.editMode = val;
	}

	/**
	 * Writes a single space into all four EPG text views so a recycled row shows no programme from
	 * its previous channel.
	 */
	private void clearEpgInfo(ViewHolder views) {
		views.text_ChListPresentEventStart.setText(" ");
		views.text_ChListPresentEvent.setText(" ");
		views.text_ChListFollowEventStart.setText(" ");
		views.text_ChListFollowEvent.setText(" ");
	}


	public ArrayAdapter<?> getParentAdapter(){
		return this.param.parentAdapter;
	}
	private void getResourceId() {
		ResourceFinder resFinder = ResourceFinder.getInstance();
		ResourceId.channel_list_item = resFinder.findResourceId("layout", "channel_list_item");
		ResourceId.text_ChListChannelNo = resFinder.findResourceId("id", "text_ChListChannelNo");
		ResourceId.text_ChListChannelName = resFinder.findResourceId("id", "text_ChListChannelName");
		ResourceId.text_ChListPresentEventStart = resFinder.findResourceId("id", "text_ChListPresentEventStart");
		ResourceId.text_ChListPresentEvent = resFinder.findResourceId("id", "text_ChListPresentEvent");
		ResourceId.text_ChListFollowEventStart = resFinder.findResourceId("id", "text_ChListFollowEventStart");
		ResourceId.text_ChListFollowEvent = resFinder.findResourceId("id", "text_ChListFollowEvent");
		ResourceId.btn_ChListOpenEPG = resFinder.findResourceId("id", "btn_ChListOpenEPG");
		ResourceId.cb_ChListEditShowHide = resFinder.findResourceId("id", "cb_ChListEditShowHide");
		ResourceId.pad_ChListPadding = resFinder.findResourceId("id", "pad_ChListPadding");
		ResourceId.layISO_ChListOpenEPGBtn = resFinder.findResourceId("id", "layISO_ChListOpenEPGBtn");
	}
	/**
	 * Child views cached once per inflated row and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public IsolateSelectedLayout layISO_ChListOpenEPGBtn;
		public NonFocusableImageButton btn_ChListOpenEPG;
		public CheckBox cb_ChListEditShowHide;
		public View pad_ChListPadding;
		public TextView text_ChListChannelNo;
		public TextView text_ChListChannelName;
		public TextView text_ChListPresentEventStart;
		public TextView text_ChListPresentEvent;
		public TextView text_ChListFollowEventStart;
		public TextView text_ChListFollowEvent;
	}
	
	/**
	 * Reuses convertView when given; a new holder and click listener are created only when a row
	 * is inflated.
	 */
	public GetViewRes getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder views;

		// if its not recycled, initialize some attributes
		if (v == null) {
			SLogger.i(Constant.LogTAG, "ChannelListAdapterCore - create new viewholder (current Position: %d)", position);
			LayoutInflater li = (LayoutInflater) this.param.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(ResourceId.channel_list_item, null);

			views = new ViewHolder();
			views.cb_ChListEditShowHide = (CheckBox)v.findViewById(ResourceId.cb_ChListEditShowHide);
            views.pad_ChListPadding = v.findViewById(ResourceId.pad_ChListPadding);
			// A zero id means the layout has no channel-number view, so the field stays null.
			if (ResourceId.text_ChListChannelNo != 0) {
				views.text_ChListChannelNo = (TextView) v.findViewById(ResourceId.text_ChListChannelNo);
			}
			views.text_ChListChannelName = (TextView) v.findViewById(ResourceId.text_ChListChannelName);
			views.text_ChListPresentEventStart = (TextView) v.findViewById(ResourceId.text_ChListPresentEventStart);
			views.text_ChListPresentEvent = (TextView) v.findViewById(ResourceId.text_ChListPresentEvent);
			views.text_ChListFollowEventStart = (TextView) v.findViewById(ResourceId.text_ChListFollowEventStart);
			views.text_ChListFollowEvent = (TextView) v.findViewById(ResourceId.text_ChListFollowEvent);
			views.layISO_ChListOpenEPGBtn = (IsolateSelectedLayout) v.findViewById(ResourceId.layISO_ChListOpenEPGBtn);
			views.btn_ChListOpenEPG = (NonFocusableImageButton) v.findViewById(ResourceId.btn_ChListOpenEPG);
			// Attached once per inflated row, yet the row is reused for other positions, so the
			// position is read from the button's tag at click time rather than captured here.
			views.btn_ChListOpenEPG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View viewBtn) {
					SLogger.FUNCTION_START(Constant.LogTAG, "btn_ChListOpenEPG Button Click");
					Integer position = (Integer) SafeCall.getTag(viewBtn);
					// The tag is null if it was never set, and it can point past the end if the
					// list has shrunk, so both cases are rejected.
					if (position != null && position >= 0 && param.channelList.size() > position) {
						Channel ch = param.channelList.get(position);
						SLogger.i(Constant.LogTAG, "Channel List Epg Button Clicked - Pos:%d, Name:%s", position, ch.getName());
						Message msg = new Message();
						msg.what = CoreMessage.DISPLAY_EPG_DETAIL;
						// arg1 tells the receiver the channel type: 0 for a non-audio channel, 1
						// for an audio channel; arg2 carries the list position.
						if (!ch.isAudioChannel())
							msg.arg1 = 0;
						else
							msg.arg1 = 1;
						msg.arg2 = position;
						coreMessageHandler.sendMessage(msg);
						SLogger.FUNCTION_RETURN(Constant.LogTAG, "btn_ChListOpenEPG Button Click");
					} else {
						SLogger.e(Constant.LogTAG, "Fail to get valid list position from OpenEPG Button's Tag");			
						SLogger.FUNCTION_RETURN(Constant.LogTAG, "btn_ChListOpenEPG Button Click");
					}
				}
			});			
			v.setTag(views);
		} else {
			views = (ViewHolder) v.getTag();
		}

		// Runs after inflation, so a row may be built and then dropped when null is returned.
		if (this.param.channelList == null || this.param.channelList.size() <= 0) {
			SLogger.w(Constant.LogTAG, "channel list is empty. %d", position);
			return null;
		}

		Channel ch = this.param.channelList.get(position);
		if (ch == null) {
			SLogger.w(TAG, "Could not find channel match with position %d", position);
			return null;
		}
		
		if (this.editMode) {
			SafeCall.setVisibility(views.cb_ChListEditShowHide, View.VISIBLE);
            SafeCall.setVisibility(views.pad_ChListPadding, View.GONE);
			// Checked means shown, so the hidden flag is inverted. This needs hideFilter to have
			// more than position entries, which setEditMode ensures when the sizes differ.
			SafeCall.setChecked(views.cb_ChListEditShowHide, !this.param.hideFilter.get(position));
			SafeCall.setVisibility(views.layISO_ChListOpenEPGBtn, View.GONE);
		} else {
			SafeCall.setVisibility(views.cb_ChListEditShowHide, View.GONE);
            SafeCall.setVisibility(views.pad_ChListPadding, View.VISIBLE);
			SafeCall.setVisibility(views.layISO_ChListOpenEPGBtn, View.VISIBLE);
		}
		
		SafeCall.setText(views.text_ChListChannelNo, ch.getLogicalChannelNumberString());
		SafeCall.setText(views.text_ChListChannelName, ch.getName());

		// The position tag is set only when the channel has programmes, which is also the only
		// case in which the button is enabled.
		if (ch.getProgramList() != null && ch.getProgramList().size() > 0) {
			SafeCall.setEnabled(views.btn_ChListOpenEPG, true);
			SafeCall.setTag(views.btn_ChListOpenEPG, position);
		} else
			SafeCall.setEnabled(views.btn_ChListOpenEPG, false);

		ProgramList programList = ch.getProgramList();
		if (programList == null || programList.size() == 0) {
			// if program list is empty
			this.clearEpgInfo(views);
		} else {
			long airTimeMilli = dataMgr.getAirTimeMilli();
			// The present programme is taken at the DataManager's air time, and the following one
			// is looked up relative to it, so a missing present programme also leaves the
			// following fields blank.
			Program present = programList.getCurrentProgram(airTimeMilli);
			if (present == null) {
				// no program is airing at the current air time
				this.clearEpgInfo(views);
			} else {
				SafeCall.setText(views.text_ChListPresentEventStart, present.getStartTimeHHMMStr());
				SafeCall.setText(views.text_ChListPresentEvent, present.getName());

				Program follow = programList.getNextProgram(present, airTimeMilli);
				if (follow != null) {
					SafeCall.setText(views.text_ChListFollowEventStart, follow.getStartTimeHHMMStr());
					SafeCall.setText(views.text_ChListFollowEvent, follow.getName());
				} else {
					// No following programme: blanks only the follow fields and keeps the present
					// ones.
					SafeCall.setText(views.text_ChListFollowEventStart, " ");
					SafeCall.setText(views.text_ChListFollowEvent, " ");
				}
			}

		}

		GetViewRes res = new GetViewRes();

		// Passed back so the calling adapter can style the row by the channel's selected state.
		res.isSelected = ch.isSelected();
		res.viewListItem = v;
		res.holder = views;

		return res;
	}

}
