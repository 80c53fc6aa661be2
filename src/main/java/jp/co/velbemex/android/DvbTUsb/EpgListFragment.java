/*
 * Hosts the EPG list screen by forwarding each lifecycle call to EpgListFragmentCore after the
 * matching super call. The core is built in onAttach, and every later callback uses it.
 * onCreateView lets the core inflate the layout, then gives it a new adapter over an empty list.
 * It then styles the channel-name and date views the core created.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.EpgListFragmentCore;

import java.util.ArrayList;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;
import jp.co.velbemex.android.DvbTUsb.skin.DvbTNowFormatter;

public class EpgListFragment extends Fragment {
	private static final String TAG = "Logitec DVB-T";
	private EpgListFragmentCore core;

	public EpgListFragmentCore getCore() {
		return core;
	}

	public EpgListFragment() throws Exception {
		super();
		SLogger.FUNCTION_START(TAG);
		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * build EPG list
	 */
	private void buildEpgListView() {
		SLogger.FUNCTION_START(TAG);
		// The adapter starts empty and needs getActivity() to return the attached activity, which
		// holds once onAttach has run.
		core.buildEpgList(new EpgListAdapter(getActivity(), new ArrayList<>()));
		SLogger.FUNCTION_RETURN(TAG);
	}

	/*
	 * Fragment Life Cycle
	 */
	@Override
	public void onAttach(Activity activity) {
		SLogger.FUNCTION_START(TAG);

		try {
			EpgListFragmentCore.Parameter param = new EpgListFragmentCore.Parameter();
			param.fragment = this;
			param.NowFormatter = DvbTNowFormatter.newInstance(activity.getApplicationContext());
			this.core = new EpgListFragmentCore(param);
		} catch (Exception e) {
			SLogger.e(TAG, "%s", e.getMessage());
		}
		// The core is created before super.onAttach and receives its own onAttach only after the
		// framework's call.
		super.onAttach(activity);
		core.onAttach(activity);
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);
		core.onCreate(savedInstanceState);
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SLogger.FUNCTION_START(TAG);

		// The core inflates and returns the root view first, because buildEpgListView and the
		// style calls below use views the core owns.
		View res = core.onCreateView(inflater, container, savedInstanceState);
		// now we create List and append it to Layout
		buildEpgListView();

		CustomStyleManager.ApplyEpgChannelName(core.getChannelNameTextView());
		CustomStyleManager.ApplyEpgDate(core.getDateTextView());

		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}

	@Override
	public void onPause() {
		SLogger.FUNCTION_START(TAG);
		super.onPause();
		core.onPause();
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroyView() {
		SLogger.FUNCTION_START(TAG);
		super.onDestroyView();
		core.onDestroyView();
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroy() {
		SLogger.FUNCTION_START(TAG);
		super.onDestroy();
		core.onDestroy();
		SLogger.FUNCTION_RETURN(TAG);
	}

}
