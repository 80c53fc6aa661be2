/*
 * Binds recorded-file rows for a wrapping ArrayAdapter. Construction resolves the row layout and
 * ids by name, fetches DataManager and looks up the core message handler. getView inflates or
 * reuses a row, fills the channel, programme and time text, and shows the delete button only in
 * edit mode. It also returns the file's status flags so the caller can style the row. Clicking
 * delete sends DELETE_RECORDED_FILE with the row index to the core handler.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.IsolateSelectedLayout;
import com.fenlavo.NonFocusableImageButton;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.t1data.FileProgram;

import java.util.List;

public class FileListAdapterCore {
	private final String TAG = "T1Honeycomb.core";

	private Parameter param;
	/**
	 * Read on each getView; changing it does not refresh rows already shown until the adapter is
	 * notified.
	 */
	private boolean editMode = false;
	protected DataManager dataMgr;
	/**
	 * Found once in the constructor, so a handler registered under that key afterwards is never
	 * seen here.
	 */
	private Handler coreMessageHandler;

	public static class Parameter {
		public ArrayAdapter<?> adapter;
		public Context context;
		public List<FileProgram> fileList;
		public FileTimeInfoFomatter timeInfoFormatter;
	}

	private static class ResourceId {
		public static int file_list_item = 0;
		public static int img_FileListStatus = 0;
		public static int text_FileListProgramName = 0;
		public static int text_FileListChannelName = 0;
		public static int text_FileListTimeInfo = 0;
		public static int layISO_FileListDeleteBtn = 0;
		public static int btn_FileListDelete = 0;
	}

	public class ViewHolder {
		public ImageView img_FileListStatus;
		public TextView text_FileListProgramName;
		public TextView text_FileListChannelName;
		public TextView text_FileListTimeInfo;
		public IsolateSelectedLayout layISO_FileListDeleteBtn;
		public NonFocusableImageButton btn_FileListDelete;		
	}

	/**
	 * Alongside the row and holder, carries status flags copied from the FileProgram so the
	 * wrapping adapter can style the row.
	 */
	public static class GetViewRes {
		public View viewListItem;
		public ViewHolder holder;
		
		public boolean isSelected = false;
		public boolean isPlaying = false;
		public boolean isPaused = false;
		public boolean isWatched = false;
		public boolean isWatchCompleted = false;		
	}

	public void setEditMode(boolean arg) {
		editMode = arg;
	}
	
	public ArrayAdapter<?> getParentAdapter()
	{
		return param.adapter;
	}

	public FileListAdapterCore(Parameter pr) {
		SLogger.FUNCTION_START(TAG,pr);

		param = pr;
		dataMgr = DataManager.getInstance();
		
		getResourceId();
		coreMessageHandler = (Handler)InstanceBowl.getInstance().find("core.CoreMessageHandler");
		SLogger.FUNCTION_RETURN(TAG);
	}

	private void getResourceId() {
		ResourceFinder resFinder = ResourceFinder.getInstance();

		ResourceId.file_list_item = resFinder.findResourceId("layout",
				"file_list_item");
		ResourceId.img_FileListStatus = resFinder.findResourceId("id",
				"img_FileListStatus");
		ResourceId.text_FileListProgramName = resFinder.findResourceId("id",
				"text_FileListProgramName");
		ResourceId.text_FileListChannelName = resFinder.findResourceId("id",
				"text_FileListChannelName");

		ResourceId.text_FileListTimeInfo = resFinder.findResourceId("id",
				"text_FileListTimeInfo");
		
		ResourceId.layISO_FileListDeleteBtn = resFinder.findResourceId("id",
				"layISO_FileListDeleteBtn");
		ResourceId.btn_FileListDelete = resFinder.findResourceId("id",
				"btn_FileListDelete");


	}

	public GetViewRes getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder views = null;

		if (v == null) {
			SLogger.i(TAG,"FileListAdapterCore - create new viewholder (current Position: %d)",position);

			LayoutInflater li = (LayoutInflater) param.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(ResourceId.file_list_item, null);

			views = new ViewHolder();
			views.img_FileListStatus = (ImageView) v.findViewById(ResourceId.img_FileListStatus);
			views.text_FileListProgramName = (TextView) v.findViewById(ResourceId.text_FileListProgramName);
			views.text_FileListChannelName = (TextView) v.findViewById(ResourceId.text_FileListChannelName);
			views.text_FileListTimeInfo = (TextView) v.findViewById(ResourceId.text_FileListTimeInfo);
			views.layISO_FileListDeleteBtn = (IsolateSelectedLayout) v.findViewById(ResourceId.layISO_FileListDeleteBtn);
			views.btn_FileListDelete = (NonFocusableImageButton) v.findViewById(ResourceId.btn_FileListDelete);
			
			// Attached once per inflated row. The click handler reads the index from the button's
			// tag at click time, because a recycled row is rebound to other positions; its local
			// position shadows the getView parameter.
			views.btn_FileListDelete.setOnClickListener(new View.OnClickListener(){
				public void onClick(final View viewBtn){
					SLogger.FUNCTION_START(TAG,"btn_FileListDelete Button Click");
					final Integer position = (Integer)SafeCall.getTag(viewBtn);
					// Rejects a missing or out-of-range tag: with three files a tag of 3 fails
					// size() <= position and nothing is sent.
					if(position == null || position < 0 || param.fileList.size() <= position) {
						SLogger.e(TAG,"Fail to get valid list position from btn_FileListDelete's Tag");
						SLogger.FUNCTION_RETURN(TAG,"btn_FileListDelete Button Click");
						return;
					}
					SLogger.i(TAG,"File List btn_FileListDelete Button Clicked - Pos:%d",position);
					Message msg = new Message();
					// Asks the core to delete the file at the index in arg1.
					msg.what = CoreMessage.DELETE_RECORDED_FILE;
					msg.arg1 = position;
					coreMessageHandler.sendMessage(msg);
					SLogger.FUNCTION_RETURN(TAG,"btn_FileListDelete Button Click");
				}           
			});
			v.setTag(views);
		} else {
			views = (ViewHolder) v.getTag();
		}

		// Checked after inflation, so a new row may be created and then dropped with a null
		// result.
		if (param.fileList == null || param.fileList.size() <= 0) {
			SLogger.w(TAG,"file list is empty. %d", position);
			return null;
		}

		// position is not bounds-checked here and must be below fileList.size().
		FileProgram pg = param.fileList.get(position);
		if (pg == null) {
			SLogger.w(TAG,"Could not find file match with position %d",position);
			return null;
		}

		SafeCall.setText(views.text_FileListChannelName, pg.getChannelName());
		SafeCall.setText(views.text_FileListProgramName, pg.getProgramName());
		SafeCall.setText(views.text_FileListTimeInfo, param.timeInfoFormatter.format(pg));


		// The tag is refreshed only in edit mode; otherwise the button is hidden and any old tag
		// stays in place.
		if(editMode){
			SafeCall.setVisibility(views.layISO_FileListDeleteBtn, View.VISIBLE);
			SafeCall.setTag(views.btn_FileListDelete, position);
		} else {
			SafeCall.setVisibility(views.layISO_FileListDeleteBtn, View.GONE);
		}

		GetViewRes res = new GetViewRes();
		res.isSelected = pg.isSelected();
		res.isPlaying = pg.isPlaying();
		res.isPaused = pg.isPaused();
		res.isWatched = pg.isWatched();
		res.isWatchCompleted = pg.isWatchCompleted();		
		res.viewListItem = v;
		res.holder = views;
		
		return res;
	}
	
	/**
	 * Same effect as calling notifyDataSetChanged on getParentAdapter().
	 */
	public void notifyDataSetChanged() {
		param.adapter.notifyDataSetChanged();
		
	}
}
