/*
 * Hosts the tabbed lists by passing each fragment lifecycle callback on to a
 * FunctionalTabFragmentCore. The core is created in onAttach from a Parameter that names three
 * tabs and turns the radio and file tabs on. After the core builds the view, the fragment hands it
 * one adapter each for TV channels, radio channels and files. Each override calls the superclass
 * first and then the core, so the core is built before any later callback reaches it.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.FunctionalTabFragmentCore;

public class FunctionalTabFragment extends Fragment {

	static final private String TAG = "Logitec DVB-T";

	private FunctionalTabFragmentCore core;

	/**
	 * Returns null until onAttach has built the core.
	 */
	public FunctionalTabFragmentCore getCore() { return core; }

	public FunctionalTabFragment() throws Exception{
		SLogger.FUNCTION_START(TAG);
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		SLogger.FUNCTION_START(TAG);

		try {
			FunctionalTabFragmentCore.Parameter param = new FunctionalTabFragmentCore.Parameter();
			param.fragment = this;
			// Labels are padded with spaces: four on each side for TV and file, three for radio. A
			// label "TV" becomes "    TV    ".
			param.tabNameTV    = "    " + getString(R.string.tv)    + "    ";
			param.useRadioTab  = true;
			param.tabNameRadio = "   " + getString(R.string.radio) + "   ";
			param.tabNameFile  = "    " + getString(R.string.file)  + "    ";
			param.useFileTab   = true;
			this.core = new FunctionalTabFragmentCore(param);
		} catch(Exception e) {
			SLogger.e(TAG, "%s", e.getMessage());
		}

		super.onAttach(activity);

		this.core.onAttach(activity);

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_START(TAG);
		super.onCreate(savedInstanceState);

		this.core.onCreate(savedInstanceState);

		SLogger.FUNCTION_RETURN(TAG);
	}

	private void buildChannelListView() {
		SLogger.FUNCTION_START(TAG);

		this.core.buildTVChannelList(new TVChannelListAdapter(getActivity()));
		this.core.buildRadioChannelList(new RadioChannelListAdapter(getActivity()));
		this.core.buildFileList(new FileListAdapter(getActivity()));

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SLogger.FUNCTION_START(TAG);

		View res = this.core.onCreateView(inflater, container, savedInstanceState);

		// Runs after core.onCreateView so the core has produced its view before the three adapters
		// are passed to it.
		buildChannelListView();

		SLogger.FUNCTION_RETURN(TAG, res);

		return res;
	}

	@Override
	public void onPause() {
		SLogger.FUNCTION_START(TAG);
		super.onPause();

		this.core.onPause();

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroyView() {
		SLogger.FUNCTION_START(TAG);
		super.onDestroyView();

		this.core.onDestroyView();

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroy() {
		SLogger.FUNCTION_START(TAG);
		super.onDestroy();

		this.core.onDestroy();

		SLogger.FUNCTION_RETURN(TAG);
	}
}
