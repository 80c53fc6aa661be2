/*
 * Adapts the recorded-file list held by DataManager for display. FileListAdapterCore inflates and
 * fills each row and reports its state, and this class picks the status icon and text styles from
 * that state. Selected rows show playback state, while unselected rows show watch progress.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.FileListAdapterCore;
import com.fenlavo.t1data.FileProgram;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;
import jp.co.velbemex.android.DvbTUsb.skin.DvbTRecFileTimeInfoFormatter;

public class FileListAdapter extends ArrayAdapter<FileProgram> implements CoreAccessible {

	// Define Tag for log
	private final String TAG = "Logitec DVB-T";
	private FileListAdapterCore core;

	public FileListAdapter(Context context) {
		super(context, R.layout.file_list_item, DataManager.getInstance().getRecordFileList()
				.getList());
		SLogger.FUNCTION_START(TAG);

		FileListAdapterCore.Parameter param = new FileListAdapterCore.Parameter();
		param.context = context;
		param.adapter = this;
		// The core's list is fetched through the same DataManager call that supplied
		// ArrayAdapter's list in the super call.
		param.fileList = DataManager.getInstance().getRecordFileList().getList();
		param.timeInfoFormatter = DvbTRecFileTimeInfoFormatter.newInstance(context);
		core = new FileListAdapterCore(param);

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public Object getCore() {
		return core;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);
		if (res == null) {
			SLogger.e(TAG, "core getView() returns null");
			return null;
		}

		// Completed is checked before watched, so a completed file shows no icon even if it is
		// also marked watched; resource 0 clears the image. Otherwise a watched file gets the
		// watching icon and any other file the not-watched icon.
		if (res.isSelected == false) { // not selected
			if (res.isWatchCompleted) {
				res.holder.img_FileListStatus.setImageResource(0);
			} else if (res.isWatched) {
				res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_watching);
			} else {
				res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_not_watched);
			}

			CustomStyleManager.ApplyFileListProgramName(res.holder.text_FileListProgramName);
			CustomStyleManager.ApplyFileListChName(res.holder.text_FileListChannelName);
			CustomStyleManager.ApplyFileListTime(res.holder.text_FileListTimeInfo);
		} else {
			// Playing wins over paused, and a selected row in neither state shows no icon. Icons
			// and styles are set on every call, so a recycled view never keeps the other branch's
			// look.
			if (res.isPlaying) {
				res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_play);
			} else if (res.isPaused) {
				res.holder.img_FileListStatus.setImageResource(R.drawable.icon_file_pause);
			} else {
				res.holder.img_FileListStatus.setImageResource(0);
			}

			CustomStyleManager.ApplyFileListProgramNameSelected(res.holder.text_FileListProgramName);
			CustomStyleManager.ApplyFileListChNameSelected(res.holder.text_FileListChannelName);
			CustomStyleManager.ApplyFileListTimeSelected(res.holder.text_FileListTimeInfo);
		}

		return res.viewListItem;
	}
}
