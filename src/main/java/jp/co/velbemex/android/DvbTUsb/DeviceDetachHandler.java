/*
 * Turns the engine's device event into the app's shutdown path. A static Handler registered with
 * the engine singleton receives the event. When activities are tracked and no firmware upgrade is
 * running, it stops recording on the main screen and then either ends the process at once or shows
 * a blocking dialog whose button does so.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade.FirmwareUpdate;

public class DeviceDetachHandler {
	private static final String TAG = "Logitec DVB-T";

	// Disconnection event handler.
	private static Handler handler_Disconnection = new Handler() {
		// Runs on the Looper of the thread that first initialises this class, since the Handler is
		// built without one; the dialog code it reaches needs that to be the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The device event is the only message handled here; every other message is only
			// logged.
			case T1Message.Receiver.DEVICE_EVENT: // engine reports the device as disconnected
				showDeviceDetachedDlg();
				break;
			default:
				SLogger.i(TAG, "Unknown Message");
				break;
			}
		}
	};

	// Event handler registration
	public static void registerDisconnectionHandler() {
		// Adds the same static instance that unregisterDisconnectionHandler removes, so the two
		// calls act on one handler.
		BREngine engine = BREngine.getInstance();
		engine.addEventHandler(handler_Disconnection);
	}

	// Event handler deregistration
	public static void unregisterDisconnectionHandler() {
		BREngine engine = BREngine.getInstance();
		engine.removeEventHandler(handler_Disconnection);
	}

	public static Handler getDisconnectionHandler() {
		return handler_Disconnection;
	}

	private static void showDeviceDetachedDlg() {
		Activity topActivity;

		int el_count = ActivityToFinishListManager.getSize();
		// A detach with no tracked activities, or during a firmware upgrade, does nothing:
		// recording is not stopped and the app keeps running.
		if (el_count == 0 || FirmwareUpdate.isNowUpgradeing())
			return;

		SLogger.i(TAG, "Number of Activities to finish %d", el_count);
		topActivity = ActivityToFinishListManager.getCurrentTopActivity();

		if (topActivity != null) {
			// An exact class comparison, so only MainScreenActivity itself, not a subclass, has
			// its recording stopped.
			if (topActivity.getClass() == MainScreenActivity.class) {
				((MainScreenActivity) topActivity).StopRecording();
			}

			// The cast requires the top activity to implement NotVisibleSensingActivity. A hidden
			// screen skips the dialog and ends the process directly.
			if (((NotVisibleSensingActivity) topActivity).isScreenNotVisible()) {
				// Activity is not visible
				SLogger.i(TAG, "Device is detached and top screen activity is not visual.\nWill automatically terminate App!");
				ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
			} else {
				// Activity is visible

				try {
					AlertDialog.Builder bld = new AlertDialog.Builder(topActivity);
					bld.setTitle(R.string.cannot_find_device_title);
					bld.setMessage(R.string.cannot_find_device_message);
					bld.setPositiveButton(R.string.cannot_find_device_ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SLogger.FUNCTION_CALL(TAG, "Disconnection Receiver - OnClick");
							dialog.dismiss();
							// Finish the app on dialog close since the device is detached.
							ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_KILLPROCESS);
						}
					});
					AlertDialog detachDlg = bld.create();
					// Neither Back nor an outside touch closes the dialog, so its button is the
					// only way out, and that button always ends the app.
					detachDlg.setCancelable(false);
					detachDlg.setCanceledOnTouchOutside(false);
					detachDlg.show();
					SLogger.i(TAG, "Device Detached Dlg shown ");
				} catch (Exception e) {
					SLogger.e(TAG, "Device Detached - error : %s", e.getMessage());
				}
			}
		}
	}
}
