/*
 * Shows program details by passing lifecycle callbacks on to an IPlateFragmentCore, which the
 * constructor builds so it exists before onAttach. Once the core inflates the view, the fragment
 * applies CustomStyleManager styles to the core's start time, end time, channel name, program and
 * synopsis text views. Most callbacks call the superclass first, but onPause pauses the core
 * before super.onPause.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.IPlateFragmentCore;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;

public class IPlateFragment extends Fragment {
	static private final String TAG = "Logitec DVB-T";

	private IPlateFragmentCore core;

	public IPlateFragmentCore getCore() { return core; }

	/**
	 * The core is built here rather than in onAttach, so getCore returns it from construction
	 * onward. Its Parameter carries only this fragment.
	 */
	public IPlateFragment() throws Exception{
		SLogger.FUNCTION_CALL(TAG);

		IPlateFragmentCore.Parameter param   = new IPlateFragmentCore.Parameter();
		param.fragment = this;
		this.core = new IPlateFragmentCore(param);
	}

	@Override
	public void onAttach(Activity activity) {
		SLogger.FUNCTION_CALL(TAG, activity);
		super.onAttach(activity);
		this.core.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_CALL(TAG, savedInstanceState);
		super.onCreate(savedInstanceState);
		this.core.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SLogger.FUNCTION_CALL(TAG, inflater, container, savedInstanceState);

		View res = this.core.onCreateView(inflater, container, savedInstanceState);

		// Styling waits for core.onCreateView because the text views come from the core once it
		// has built the view. Start and end time share one style.
		CustomStyleManager.ApplyIPlateTime               (this.core.getStartTimeTextView());
		CustomStyleManager.ApplyIPlateTime               (this.core.getEndTimeTextView());
		CustomStyleManager.ApplyIPlateChName             (this.core.getChNameTextView());
		CustomStyleManager.ApplyIPlateProgram            (this.core.getProgramTextView());
		CustomStyleManager.ApplyIPlateSynopsis           (this.core.getSynopsisTextView());

		return res;
	}

	@Override
	public void onPause() {
		SLogger.FUNCTION_CALL(TAG);
		this.core.onPause();
		super.onPause();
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
