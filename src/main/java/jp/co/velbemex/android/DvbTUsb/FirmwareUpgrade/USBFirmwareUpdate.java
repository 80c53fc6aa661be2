/*
 * Runs the firmware upgrade over USB and drives the progress dialog from engine events.
 * setFirmwareUpdateEventHandler asks the engine to flash m_Firmware_resId, shows the dialog and
 * installs a handler that maps progress onto 0–100 and records the result. A 15 s timeout is
 * re-armed after each progress or result event. When the receiver reports device event 2 after a
 * successful upgrade, the engine handler is detached and m_Handler shows the done message, then
 * about 4 s later dismisses the dialog, clears the upgrading flag and finishes the activity.
 */
package jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.T1Message;

import jp.co.velbemex.android.DvbTUsb.R;

public class USBFirmwareUpdate extends FirmwareUpdate{

	//////////////////////////////////////////////////////////////////
	//	Constants
	//////////////////////////////////////////////////////////////////
	private final static String TAG = "FirmwarUpdateUSBDlg";
	
	//////////////////////////////////////////////////////////////////
	//	Message Type
	//////////////////////////////////////////////////////////////////	
	private final static int MSG_REBOOT_USB = MSG_REBOOT;
	
	
	//////////////////////////////////////////////////////////////////
	//	Public Functions
	//////////////////////////////////////////////////////////////////	
	public USBFirmwareUpdate(Context ctx) 
	{	
		super(ctx);
		SLogger.FUNCTION_START(TAG);
		
		// The range 0 to MAX_PROGRESS matches the percentages computed in the engine handler.
		m_ProgressDlg = new ProgressDialog(m_Context);
		m_ProgressDlg.setMax(MAX_PROGRESS);
		m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDlg.setCanceledOnTouchOutside(false);
		m_ProgressDlg.setTitle(m_Context.getString(R.string.firmware_now_update));
		m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_now_update_detail));
		m_ProgressDlg.setCancelable(false);
		m_Handler = new Handler() 
		{
	        @Override
	        public void handleMessage(Message msg) {
	        	SLogger.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);
	        	
	        	switch(msg.what)
	        	{
	        		// Arrives 1 s after the device event; the delayed finish gives the user 4 s to
	        		// read the result.
	        		case MSG_REBOOT_USB:	 	
	        			
	        			m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
	        			m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_done_message));	
	        			
	        			/////////////////////////////////////////////////////////////////////
	        			// Hide Progress Activity after Firmware Update
	        			/////////////////////////////////////////////////////////////////////
		        		m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 4*1000);
	        			break;
	        	
	        		case MSG_FISISH_FIRMWARE_ACTICITY:
	        			dismissProgressDlg();
	        			m_bNowUpgrading = false;
	        			((Activity)m_Context).finish();
	        			break;
	        	}
	        }
		};
		
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	@Override
	public void setFirmwareUpdateEventHandler() 
	{
		SLogger.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");		
	
		// False means the transfer did not start, so the activity closes without showing progress.
		if( engine.upgradeReceiverFirmware(m_Firmware_resId) == false )
		{
			((Activity)m_Context).finish();
			return;
		}

		m_ProgressDlg.show();

		engine.setEventHandler(new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				SLogger.FUNCTION_CALL(TAG, "Engine handler - %d", msg.what);
				switch (msg.what){
					// download progress: arg1 = current, arg2 = total
					case T1Message.Receiver.FIRMWARE_UPGRADE_PROGRESS:
						
						// Off then on re-arms the watchdog, so the 15 s counts from the latest
						// progress event.
						setTimeoutOff();
						
						int current = msg.arg1;
						int max = msg.arg2;

						// The float cast avoids integer division, which would read 0 until
						// completion; 512 of 2048 gives 0.25, shown as 25.
						float percentage = (float)current/max;
						int progress = (int)(percentage*MAX_PROGRESS);
						m_ProgressDlg.setProgress(progress);			

						setTimeoutOn();
						break;
					// download finished: arg1 = result
					case T1Message.Receiver.FIRMWARE_UPGRADE:
					
						setTimeoutOff();
						if(msg.arg1 == UPGRADE_DONE)
						{	
							m_bFirmwareUpgradeDone = true;
							m_ProgressDlg.setProgress(MAX_PROGRESS);
							m_ProgressDlg.setTitle(R.string.firmware_update_done_title);
							m_ProgressDlg.setMessage("");
							SLogger.i(TAG, "FirmwareUpdate USB Engine handler - Update Succeed");
						}
						else if(msg.arg1 == UPGRADE_FAILED)
						{
							showFirmwareUpdateFailedMessage();
							SLogger.i(TAG, "FirmwareUpdate USB Engine handler - Update Failed");
						}
						// The timeout is started again after success too, so it still fires unless
						// the device event follows within 15 s.
						setTimeoutOn();
						break;
					// receiver state change after the update
					case T1Message.Receiver.DEVICE_EVENT:
					
						// Needs both a successful result and the base class's upgrade flag, so
						// device events after a failure or outside an upgrade are ignored.
						if(msg.arg1 == 2 && m_bFirmwareUpgradeDone == true && m_bNowUpgrading == true)
						{
							try{	
								setTimeoutOff();
								// Detaching stops later engine events from changing the dialog
								// while it shows the done state.
								engine.setEventHandler(null);
								m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_USB, 1000);
							}
							catch(Exception e)
							{
								SLogger.e(TAG, "FirmwareUpdate USB Engine handler - %s", e.getMessage());
							}
						}
						break;
					default :
						SLogger.i(TAG, "FirmwareUpdate USB Engine handler : default ");
				}
			}
		});
		
		// Posts nothing itself, so the watchdog starts only with the first progress or result
		// event.
		setTimeoutHandler();
	}
}
