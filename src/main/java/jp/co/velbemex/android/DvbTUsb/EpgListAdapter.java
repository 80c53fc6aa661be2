/*
 * Adapts a list of Program items for the EPG list. EpgListAdapterCore inflates and fills each row,
 * and this class only applies skin styles to the row's text views. The first row gets the
 * present-program styles and every later row gets the follow styles.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.CoreAccessible;
import com.fenlavo.T1Honeycomb.core.EpgListAdapterCore;
import com.fenlavo.t1data.Program;

import java.util.List;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;
import jp.co.velbemex.android.DvbTUsb.skin.DvbTNowFormatter;

public class EpgListAdapter extends ArrayAdapter<Program> implements CoreAccessible {
	private final String TAG = "Logitec DVB-T";
	private EpgListAdapterCore core;

	/**
	 * The same list object goes to ArrayAdapter and to the core, and the core also keeps a
	 * reference back to this adapter.
	 */
	public EpgListAdapter(Context context, List<Program> alist) {
		super(context, R.layout.epg_list_item, alist);
		SLogger.FUNCTION_START(TAG);

		EpgListAdapterCore.Parameter param = new EpgListAdapterCore.Parameter();
		param.dateSeparatorFormatter = DvbTNowFormatter.newInstance(context);
		param.context = context;
		param.parentAdapter = this;
		param.programList = alist;
		core = new EpgListAdapterCore(param);

		SLogger.FUNCTION_RETURN(TAG); 
	}
	@Override
	public Object getCore() {
		return core;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpgListAdapterCore.GetViewRes res = core.getView(position, convertView, parent);
		if (res == null) {
			SLogger.e(TAG, "core getView() returns null");
			return null;
		}

		// Styles are set on every call, not only at inflation, because a recycled view that last
		// showed row 0 must be switched back to the follow styles; the date separator style is the
		// same in both branches.
		if (position == 0) {
			CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
			CustomStyleManager.ApplyEpgStartTimePresent(res.holder.text_EpgListStart);
			CustomStyleManager.ApplyEpgProgramPresent(res.holder.text_EpgListEvent);
			CustomStyleManager.ApplyEpgSynopsisPresent(res.holder.text_EpgListSynopsis);
		} else {
			CustomStyleManager.ApplyEpgDateSplitter(res.holder.text_EpgListDateSeparator);
			CustomStyleManager.ApplyEpgStartTimeFollow(res.holder.text_EpgListStart);
			CustomStyleManager.ApplyEpgProgramFollow(res.holder.text_EpgListEvent);
			CustomStyleManager.ApplyEpgSynopsisFollow(res.holder.text_EpgListSynopsis);
		}
		return res.viewListItem;
	}
}
