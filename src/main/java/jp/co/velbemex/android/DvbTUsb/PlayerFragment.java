/*
 * Hosts the player by passing lifecycle callbacks on to a PlayerFragmentCore, which the
 * constructor builds with this fragment as its Parameter. After the core builds the view, the
 * fragment styles three text views from the core's view holder: recording time, channel name and
 * the program-name-or-other notification text. Callbacks go to the superclass before the core,
 * except onStop, where the core stops first. onSaveInstanceState calls neither the superclass nor
 * the core.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

import jp.co.velbemex.android.DvbTUsb.skin.CustomStyleManager;

public class PlayerFragment extends Fragment {
	static private final String TAG = "Logitec DVB-T";

	private PlayerFragmentCore core;

	public PlayerFragmentCore getCore() { return core; }

	public PlayerFragment() throws Exception{
		SLogger.FUNCTION_CALL(TAG);

		PlayerFragmentCore.Parameter param = new PlayerFragmentCore.Parameter();
		param.fragment			= this;
		this.core = new PlayerFragmentCore(param);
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

		// The view holder fields read below are only taken after core.onCreateView has returned
		// the view.
		View res = this.core.onCreateView(inflater, container, savedInstanceState);

		CustomStyleManager.ApplyPlayerRecordingTimeCaption   (this.core.getViewHolder().text_RecordingTime);
		CustomStyleManager.ApplyPlayerNotificationChannelName(this.core.getViewHolder().text_PlayerNotiChannelName);
		CustomStyleManager.ApplyPlayerNotificationEtc        (this.core.getViewHolder().text_PlayerNotiProgramNameOrEtc);

		return res;
	}

	@Override
	public void onPause() {
		SLogger.FUNCTION_CALL(TAG);

		super.onPause();

		this.core.onPause();
	}

	@Override
	public void onStop() {
		SLogger.FUNCTION_CALL(TAG);

		// The core stops before super.onStop runs, the reverse of the order used in onPause.
		this.core.onStop();

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No instance state is saved for this fragment.
	}

	@Override
	public void onDestroyView() {
		SLogger.FUNCTION_START(TAG);

		super.onDestroyView();

		this.core.onDestroyView();

		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	public void onDestroy(){
		SLogger.FUNCTION_START(TAG);

		super.onDestroy();

		this.core.onDestroy();

		SLogger.FUNCTION_RETURN(TAG);
	}
}
