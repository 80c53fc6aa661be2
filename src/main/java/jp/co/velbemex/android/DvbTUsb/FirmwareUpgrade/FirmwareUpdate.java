/*
 * Base for the receiver firmware updaters: decides whether an update may start, confirms it with
 * the user, and shares dialog and timeout handling with the transport-specific subclasses.
 * isFirmwareUpdateAvailable consults isUpdateExist and hasEnoughBattery, then shows either a start
 * dialog whose OK sets the static m_bNowUpgrading flag and calls the subclass's
 * setFirmwareUpdateEventHandler, or a low-battery dialog that finishes the activity. Subclasses
 * must create m_ProgressDlg and m_Handler, since the failure path uses both. The firmware resource
 * id and version are static, so all instances share what the latest constructor resolved.
 */
package jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;

import jp.co.velbemex.android.DvbTUsb.Constant;
import jp.co.velbemex.android.DvbTUsb.R;

public abstract class FirmwareUpdate{

	//////////////////////////////////////////////////////////////////
	//	Constants
	//////////////////////////////////////////////////////////////////
	private final static String TAG = "FirmwarUpdate";
	
	public static final int WIFI_TYPE = 1;
	public static final int USB_TYPE = 2;
	public static final int UPGRADE_DONE = 1;
	public static final int UPGRADE_FAILED = 0;
	
	/**
	 * Minimum battery level, compared with the raw level value, required unless the battery is
	 * charging or full.
	 */
	private final static int MIN_BATTERY_FOR_UPDATE = 20;
	/**
	 * Unknown battery reads are retried up to this many times; one more unknown read ends the
	 * check with false.
	 */
	private static final int MAX_RETRY_CNT_BATTERY = 10;		
		
	protected final static int MAX_PROGRESS = 100;
	/**
	 * Milliseconds, 15 s, without a progress or result event before MSG_TIMEOUT reports failure.
	 */
	protected final static int MAX_TIMEOUT = 15000;
	
	//////////////////////////////////////////////////////////////////
	//	Message Type
	//////////////////////////////////////////////////////////////////	
	protected final static int MSG_REBOOT = 30001;
	protected final static int MSG_FISISH_FIRMWARE_ACTICITY = 30002;
	protected final static int MSG_TIMEOUT = 30003;

	/**
	 * Raw resource id of the firmware image, looked up by name in the constructor and handed to
	 * the engine by the USB subclass; getIdentifier yields 0 when no raw resource has that name.
	 */
	protected static int m_Firmware_resId = -1;
	private static String m_Firmware_Version = "";
	
	//////////////////////////////////////////////////////////////////
	//	Other Components
	//////////////////////////////////////////////////////////////////
	protected static boolean m_bNowUpgrading = false;	
		
	protected Context m_Context;
	private AlertDialog firmwareUpdateDlg = null;
	
	protected ProgressDialog m_ProgressDlg = null;
	protected boolean m_bFirmwareUpgradeDone = false;
	
	protected Handler m_Handler;
	protected Handler timeoutHandler;	

	protected Handler splashHandlerRef;
	protected BREngine engine;	
	
	
	//////////////////////////////////////////////////////////////////
	//	Public Functions
	//////////////////////////////////////////////////////////////////	
	public FirmwareUpdate(Context ctx) 
	{	
		SLogger.FUNCTION_START(TAG);
		
		m_Context = ctx;	
		String str_Firmware_name = m_Context.getString(R.string.firmware_file_name);
		
		// get firmware resource
		m_Firmware_resId = m_Context.getResources().getIdentifier(str_Firmware_name, "raw", m_Context.getPackageName());		
		m_Firmware_Version = m_Context.getString(R.string.firmware_version);
		
		//init member
		engine = BREngine.getInstance();
		firmwareUpdateDlg = new AlertDialog.Builder(m_Context).create();
		firmwareUpdateDlg.setCancelable(false);
			
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Any type other than WIFI_TYPE, including USB_TYPE and unknown values, gets the USB updater.
	 */
	public static FirmwareUpdate getFirmwareUpdater(Context ctx, int type)
	{
		FirmwareUpdate firmwareUpdater;
		
		if(type == WIFI_TYPE)
		{
			firmwareUpdater = new WifiFirmwareUpdate(ctx);
		}
		else
		{
			firmwareUpdater = new USBFirmwareUpdate(ctx);
		}
		
		return firmwareUpdater;
	}
	
	public void destroy()
	{
		closeDialogs();
	}
	
	protected void dismissFirmwareUpdateDlg()
	{
		if(firmwareUpdateDlg != null && firmwareUpdateDlg.isShowing()) 
			firmwareUpdateDlg.dismiss();	
	}
	
	protected void dismissProgressDlg()
	{
		if(m_ProgressDlg != null && m_ProgressDlg.isShowing()) 
			m_ProgressDlg.dismiss();
	}
	
	private void closeDialogs() 
	{
		dismissFirmwareUpdateDlg();
		dismissProgressDlg();
	}
	
	public abstract void setFirmwareUpdateEventHandler();
	
	/**
	 * Blocks the calling thread; an interrupt is logged and just ends the wait early.
	 */
	public void sleep(int time) 
	{
		try  
		{
			Thread.sleep(time);
		} 
		catch(InterruptedException e) 
		{
			SLogger.e(TAG, "%s", e.getMessage());
		}
	}
	
	public static boolean isNowUpgradeing()
	{
		return m_bNowUpgrading;
	}
	
	/**
	 * Dialog text and the finish calls use this context, and it must be an Activity because those
	 * calls cast it.
	 */
	public void setContext(Context c)
	{
		m_Context = c;
	}
	
	/**
	 * The flag is raised before the subclass starts the transfer, because the USB subclass accepts
	 * its reboot device event only while it is set.
	 */
	private void doUpdateFirmwareProgress() 
	{
		SLogger.FUNCTION_START(TAG);
		m_bNowUpgrading = true;
				
		setFirmwareUpdateEventHandler();
		
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Returns true whenever an update exists, whether the start dialog or the low-battery dialog
	 * was shown, so true means a dialog is up, not that the update will run.
	 */
	public boolean isFirmwareUpdateAvailable() 
	{
		SLogger.FUNCTION_START(TAG);
    	if(isUpdateExist())
    	{
    		// Detaches any earlier engine handler while the dialog waits; the subclass installs
    		// its own once the user confirms.
    		engine.setEventHandler(null);
    		
    		firmwareUpdateDlg.setCanceledOnTouchOutside(false);

			if(hasEnoughBattery())
			{
				firmwareUpdateDlg.setTitle(R.string.firmware_start_update_title);
				firmwareUpdateDlg.setMessage(m_Context.getString(R.string.firmware_start_update_message));
				firmwareUpdateDlg.setButton(m_Context.getString(R.string.firmware_start_update_ok_btn), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int item) 
					{
						SLogger.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - update");
						dialog.dismiss();
						doUpdateFirmwareProgress();
					}
				});
				firmwareUpdateDlg.show();		
			}
			else
			{
				firmwareUpdateDlg.setTitle(R.string.firmware_update_failed_by_battery_title);
				firmwareUpdateDlg.setMessage(m_Context.getString(R.string.firmware_update_failed_by_battery_message));
				firmwareUpdateDlg.setButton(m_Context.getString(R.string.firmware_update_failed_by_battery_ok_btn), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int item) 
					{	
						SLogger.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - not enough battery ");
						dialog.dismiss();
						((Activity)m_Context).finish();		
					}
				});
				firmwareUpdateDlg.show();	
			}
    		SLogger.FUNCTION_RETURN(TAG, true);
			return true;
    	}
    	else
    	{
        	SLogger.FUNCTION_RETURN(TAG, false);
			return false;    		
    	}    
	}
	
	private boolean isUpdateExist()
	{
		SLogger.FUNCTION_START(TAG);
		
		if(Constant.unitType == Constant.UNIT_TYPE.DVBT_FILE || Constant.unitType == Constant.UNIT_TYPE.ONESEG_JPN_FILE)
		{
			SLogger.FUNCTION_RETURN(TAG, false);
			return false;
		}
		
		String version = engine.getFirmwareVersion();
		SLogger.i(TAG, "Device's Firmware Version %s", version);
		
		SLogger.FUNCTION_RETURN(TAG, false);
		return false;
	}
	
	/**
	 * Charging or full is always enough; otherwise the level must reach MIN_BATTERY_FOR_UPDATE, so
	 * 19 fails and 20 passes. When engine.hasBattery() is false the device's battery broadcast is
	 * read, otherwise the engine's own charging state and level. Each path polls an unknown level
	 * once a second, so a level that stays -1 blocks about 10 s before returning false.
	 */
	private boolean hasEnoughBattery()
	{
		int retryCnt = 0;
		SLogger.FUNCTION_START(TAG);
		if(engine.hasBattery() == false)
		{
			int level = -1;
			int stat = BatteryManager.BATTERY_STATUS_UNKNOWN;

			// Stops as soon as the status is charging or full, even while the level is still -1.
			while(level == -1 && stat != BatteryManager.BATTERY_STATUS_CHARGING && stat != BatteryManager.BATTERY_STATUS_FULL )
			{
				// A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
				// registering anything.
				Intent batIntent = m_Context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				stat = batIntent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN);
				level = batIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				
				retryCnt++;
				if(MAX_RETRY_CNT_BATTERY < retryCnt)
				{
					SLogger.FUNCTION_RETURN(TAG, "Over Retry Count", false);
					return false;
				}
				sleep(1000);
			}
			
			if(stat == BatteryManager.BATTERY_STATUS_CHARGING || stat == BatteryManager.BATTERY_STATUS_FULL)
			{
				SLogger.FUNCTION_RETURN(TAG, true);	
				return true;
			}
			
			if(level < MIN_BATTERY_FOR_UPDATE)
			{
				SLogger.FUNCTION_RETURN(TAG, false);
				return false;
			}
		}
		else
		{
			if(engine.isBatteryCharging())
			{
				SLogger.FUNCTION_RETURN(TAG, true);	
				return true;
			}
			
			while(engine.getBatteryLevel() == -1)
			{	
				retryCnt++;
				if(MAX_RETRY_CNT_BATTERY < retryCnt)
				{
					SLogger.FUNCTION_RETURN(TAG, "Over Retry Count", false);
					return false;
				}
				sleep(1000);
			}
			
			if(engine.getBatteryLevel() < MIN_BATTERY_FOR_UPDATE)
			{
				SLogger.FUNCTION_RETURN(TAG, false);
				return false;
			}
		}
		
		SLogger.FUNCTION_RETURN(TAG, true);	
		return true;
	}
	
	/**
	 * Handler() binds to the looper of the calling thread, so MSG_TIMEOUT is handled there. On
	 * timeout the engine handler is removed so late engine events cannot overwrite the failure
	 * message.
	 */
	protected void setTimeoutHandler()
	{
		timeoutHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch(msg.what)
	        	{
	        		case MSG_TIMEOUT:
	        			SLogger.FUNCTION_CALL(TAG, "Firmware Update Timeout");
	        				        			
	        			showFirmwareUpdateFailedMessage();
	        			engine.setEventHandler(null);
	        			break;
	        	}
	        }
		};
	}
	
	/**
	 * Does nothing until setTimeoutHandler has run; callers pair it with setTimeoutOff so only one
	 * MSG_TIMEOUT stays pending.
	 */
	protected void setTimeoutOn()
	{
		if(timeoutHandler != null)
			timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, MAX_TIMEOUT);
	}
	
	protected void setTimeoutOff()
	{
		if(timeoutHandler != null)
			timeoutHandler.removeMessages(MSG_TIMEOUT);
	}
	
	protected void showFirmwareUpdateFailedMessage()
	{
		// Clearing this flag stops the device-event reboot path in the USB subclass from treating
		// the run as successful.
		m_bFirmwareUpgradeDone = false;
		// The failure notice reuses the subclass's progress dialog, so m_ProgressDlg must already
		// exist.
		m_ProgressDlg.setProgress(0);	
		m_ProgressDlg.setTitle(R.string.firmware_update_fail_title);
		m_ProgressDlg.setMessage(m_Context.getString(R.string.firmware_update_fail_message));
		m_ProgressDlg.setButton(m_Context.getString(R.string.confirm), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				SLogger.FUNCTION_CALL(TAG, "Firmware Update Failed - close");
				dialog.dismiss();
				((Activity)m_Context).finish();
			}
		});
		// Closes by itself after 5000 ms unless the user confirms first; in the USB subclass that
		// message dismisses the dialog, clears m_bNowUpgrading and finishes the activity.
		m_Handler.sendEmptyMessageDelayed(MSG_FISISH_FIRMWARE_ACTICITY, 5*1000);
	}
}
