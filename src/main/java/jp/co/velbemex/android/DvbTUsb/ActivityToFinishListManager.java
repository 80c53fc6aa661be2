/*
 * Keeps one process-wide list of registered activities, in the order they were registered, so they
 * can all be closed together. Entries are removed by class name, and the last entry counts as the
 * top activity. CentralizedActivityFinish walks the list from newest to oldest and posts
 * finishActivity to each one's UI thread. For the clear type it also shuts down the engine
 * singleton. Every method locks the list object, so the nested getSize and getActivity calls
 * re-enter the same lock.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityToFinishListManager {

	private static final String TAG = "ActivityToFinishListManager";

	public static final int TYPE_CLEAR_PREVIOUS_ACTIVITY = 0;
	public static final int TYPE_KILLPROCESS = 1;

	/**
	 * Entries must also be Activity subclasses, because getCurrentTopActivity and the finish loop
	 * cast them.
	 */
	private static final CopyOnWriteArrayList<CentralizedActivityFinish> activityToFinishList = new CopyOnWriteArrayList<CentralizedActivityFinish>();

	public static void registerActivityToFinishList(CentralizedActivityFinish activity)
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "registerActivityToFinishList");

			activityToFinishList.add(activity);
		}
	}

	public static void unregisterActivityFromFinishList(Activity activity)
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "unregisterActivityFromFinishList");

			String targetName = activity.getClass().getName();
			if (targetName == null)
				return;

			int activityListCount = activityToFinishList.size();
			for (int index = 0; index < activityListCount; index++) {
				CentralizedActivityFinish targetActivity = activityToFinishList.get(index);
				String className = targetActivity.getClass().getName();

				// Matching is by class name, not by instance. With two instances of one class, the
				// earlier-registered entry is removed, whichever instance calls.
				if ( className.equals(targetName) ) {
					activityToFinishList.remove(index);
					SLogger.FUNCTION_CALL(TAG, "unregisterActivity : %s", activity.getClass().getName());
					break;
				}
			}
		}
	}

	public static CentralizedActivityFinish getActivity(int index)
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "getActivity");

			return activityToFinishList.get(index);
		}
	}

	public static int getSize()
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "getSize");

			return activityToFinishList.size();
		}
	}

	public static Activity getCurrentTopActivity()
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "getCurrentTopActivity");

			int top_position = activityToFinishList.size();
			Activity currentTopActivity;

			if (top_position == 0) {
				currentTopActivity = null;
			} else {
				// A size of 3 gives index 2, the most recently registered entry.
				currentTopActivity = (Activity) activityToFinishList.get(top_position -1);
			}

			return currentTopActivity;
		}
	}

	//
	// Centralized all activities, we can terminate the all activities in this function
	//
	public static void CentralizedActivityFinish(int type)
	{
		synchronized (activityToFinishList) {
			SLogger.FUNCTION_CALL(TAG, "CentralizedActivityFinish");

			// Finish the activities from top to bottom
			int size = getSize();
			for (int idx = size - 1; idx >= 0; --idx) {
				final CentralizedActivityFinish actFinish = getActivity(idx);
				Activity act = (Activity)actFinish;

				// Activities that are already finishing are skipped. runOnUiThread runs
				// finishActivity at once on the UI thread, or later when called from another
				// thread.
				if (!act.isFinishing())
				{
					act.runOnUiThread(new Runnable() {

	                    @Override
	                    public void run() {
	                    	SLogger.FUNCTION_CALL(TAG, ">>>>>>>>delete Activity - %s", actFinish.getClass().getName());
			                actFinish.finishActivity();
	                    }
	                });
				}
			}

			// The engine teardown runs right after the finishes are posted and does not wait for
			// them. TYPE_KILLPROCESS skips it here.
			if (type == TYPE_CLEAR_PREVIOUS_ACTIVITY)
			{
				try
				{
					BREngine brEngineInstance = BREngine.getInstance();
					brEngineInstance._finalize();
					brEngineInstance.destroy();
				}
				catch (Exception e)
				{
					SLogger.e(TAG, "error : %s", e.getMessage());
				}
			}
		} //synchronized
	}
}
