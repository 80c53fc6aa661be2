/*
 * Startup screen that brings up the shared BREngine, waits for the device connection and then
 * opens MainScreenActivity. The constructor turns logging off, resets global channel and air-time
 * flags and finishes activities registered by an earlier run. onCreate loads record file info,
 * takes a reference on the engine and posts MSG_INIT_ENGINE to splashEventHandler, whose handler
 * runs initNConnectEngine. That method installs an engine event handler: on a connected event it
 * posts MSG_CHECK_FIRMWARE, which opens the main screen when no firmware update is available; when
 * no device is found it falls back to record-file-only mode or shows a dialog. onDestroy gives
 * back the engine reference and kills the process after BACK or HOME.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.T1Honeycomb.core.DataManager;
import com.fenlavo.T1Honeycomb.core.SplashActivityCore;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import java.io.File;

import jp.co.velbemex.android.DvbTUsb.FirmwareUpgrade.FirmwareUpdate;

public class SplashActivity extends  NotVisibleSensingActivity
								implements  CentralizedActivityFinish
{
	private SplashActivityCore core;
	
	// Definition for Message Handler
	private final static int MSG_CHECK_WIFI			= 1000001;
	private final static int MSG_INIT_ENGINE		= 1000002;
	private final static int MSG_CHECK_FIRMWARE		= 1000003;
	
	// Variable for engine
	private BREngine engine;
	private DataManager dataManager;
	
	// For USB Handling.
	private AlertDialog.Builder usbConnectionAlertDlg;
	/**
	 * Static, so each onCreate replaces it; the engine event handler posts MSG_CHECK_FIRMWARE
	 * through it.
	 */
	public static Handler splashEventHandler;
	
	private FirmwareUpdate firmwareUpdater;
	
	private final String TAG = "Logitec DVB-T";
	
	public SplashActivityCore getCore() { return core; }
	
	@Override
	public void finishActivity()
	{
		this.finish();
	}
	
	/**
	 * Runs before onCreate, so the global flags are reset and earlier activities finished before
	 * this screen builds its UI.
	 */
	public SplashActivity() throws Exception
	{		
		// Log configuration
		SLogger.setUseTraceLog(false);
		SLogger.setUseInfoLog(false);
		SLogger.setUseWarnLog(false);
		SLogger.setUseErrorLog(false);

		SLogger.i(TAG, " ");
		SLogger.i(TAG, " ");
		SLogger.i(TAG, " ");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, "#                                                                       #");
		SLogger.i(TAG, "#                           APPLICATION START                           #");
		SLogger.i(TAG, "#                                                                       #");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		SLogger.i(TAG, " ");
		SLogger.i(TAG, " ");
		SLogger.i(TAG, " ");
		SLogger.FUNCTION_START(TAG);
		
		// Set Global State
		com.fenlavo.t1data.Constant.useDuplicateChannel = false;
		com.fenlavo.t1data.Constant.channelDupeCount = 0;
		com.fenlavo.T1Honeycomb.core.Constant.airTimeShiftMilli = 0;
		com.fenlavo.T1Honeycomb.core.Constant.displayDetectedAirTime = false;
		
		// This activity registers itself only at the end of onCreate, so it is not yet in the list
		// being cleared here.
		if(ActivityToFinishListManager.getSize() > 0)
		{
			SLogger.i(TAG, "Clear Previous Activity");
			ActivityToFinishListManager.CentralizedActivityFinish(ActivityToFinishListManager.TYPE_CLEAR_PREVIOUS_ACTIVITY);
		}
			   
		SLogger.FUNCTION_RETURN(TAG);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SLogger.FUNCTION_START(TAG);
		ResourceFinder.getInstance().initialize(this.getResources(), this.getPackageName());
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.splash);
			Util.disableScreenOff(this);
			this.getActionBar().hide();
			
			dataManager = DataManager.getInstance();
			// The record file info set up here is what the engine handler later checks for
			// leftover recordings when no device is connected.
			dataManager.initializeRecordFileInfo(new File(getFilesDir().getAbsolutePath() + File.separator + "record"), "ProgramMetadata.dat");
			
			// Create the BREngine reference.
			engine = BREngine.getInstance();
			// Paired with decRefCount in onDestroy.
			engine.incRefCount();
			engine.jcfgStandard = Constant.getEngineStandard();
			
			splashEventHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					switch(msg.what)
					{
						
						// When an update is available this branch does nothing, so the splash
						// screen stays open.
						case MSG_CHECK_FIRMWARE:
							if(!firmwareUpdater.isFirmwareUpdateAvailable())
							{
								SplashActivity.this.finish();
								// Start main screen activity (Channel List)
								Intent intent = new Intent(SplashActivity.this, MainScreenActivity.class);
								SplashActivity.this.startActivity(intent);
							}
							break;
							
						case MSG_INIT_ENGINE:
						{
							try
							{
								initNConnectEngine();
							}
							catch (Exception e)
							{
								// A failed engine init is logged here; the screen keeps showing
								// the spinner.
								SLogger.e(TAG, "Error : %s", e.getMessage());
							}
							
							break;
						}

						default: break;
					}
				}
			};
			
			// Set before MSG_INIT_ENGINE is posted; the message is handled on the main looper
			// after onCreate returns, so the layout and spinner are up before engine setup runs,
			// and MSG_CHECK_FIRMWARE later finds this non-null.
			firmwareUpdater = FirmwareUpdate.getFirmwareUpdater(this, FirmwareUpdate.USB_TYPE);
			
			// Send initial message
			splashEventHandler.sendEmptyMessage(MSG_INIT_ENGINE);
			
			// Start rotating wheel animation.
			ImageView SpinningWheel = (ImageView)findViewById(R.id.SpinningWheel);
			SafeCall.startImageViewAnimation(this, SpinningWheel, R.anim.spinning_wheel_animation);
		}
		catch(Exception e)
		{
			SLogger.e(TAG, "Error : %s", e.getMessage());
		}

		// Outside the try, so the activity is registered even when setup threw.
		ActivityToFinishListManager.registerActivityToFinishList(this);	   
		SLogger.FUNCTION_RETURN(TAG);
	}

	
	@Override
	protected void onDestroy()
	{
		SLogger.FUNCTION_START(TAG);
		super.onDestroy();
		
		// firmwareUpdater and engine stay null when onCreate failed before setting them.
		if(firmwareUpdater != null) firmwareUpdater.destroy();

		if(engine != null) engine.decRefCount();
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		
		// needDestroyEngine is set only by onKeyDown for BACK or HOME; in that case the task goes
		// to the background and the process is ended.
		if(needDestroyEngine)
		{
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		SLogger.FUNCTION_RETURN(TAG);
	}
	
	private boolean needDestroyEngine = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SLogger.FUNCTION_START(TAG);
		// While a firmware upgrade runs, BACK is returned as unhandled without calling super and
		// without setting needDestroyEngine.
		if(FirmwareUpdate.isNowUpgradeing())
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				SLogger.FUNCTION_RETURN(TAG, false);
				return false;
			}
		}
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
		{
			needDestroyEngine = true;
		}
		boolean res = super.onKeyDown(keyCode, event);
		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}
	
	/**
	 * Expects engine to have been set in onCreate; exceptions propagate to the MSG_INIT_ENGINE
	 * case, which logs them.
	 */
	public void initNConnectEngine() throws Exception
	{
		SLogger.FUNCTION_START(TAG);
		engine.create(getApplicationContext());
		// Initialize the engine with the init parameter string and the storage file path.
		
		String engineData = Constant.getEngineInitString()
				+ "storage-filepath=" + getFilesDir().getAbsolutePath() + "/" + Constant.getStorageFilename() + "; ";
		
		// On failure only a toast is shown: no event handler is installed and no connect is
		// attempted, so the splash stays with its spinner.
		if(engine.initialize(engineData) == false)
		{
			Toast.makeText(this, "Engine init failed", Toast.LENGTH_SHORT).show();
		}
		else
		{		
			engine = BREngine.getInstance();
			
			engine.setEventHandler(new Handler()
			{			
				public void handleMessage(Message msg)
				{
					// Engine events
					SLogger.FUNCTION_START(TAG, "Splash Engine Event Handler param1: %d, param2 : %d", msg.arg1, msg.arg2);
					// A connection message with arg1 2 and arg2 0 counts as connected; with arg1 1
					// and arg2 2 or 3 as not connected.
					if(msg.what == T1Message.Receiver.CONNECTION)
					{
						// Clearing the engine handler first stops later engine events from
						// reaching this screen once it moves on; the firmware check is posted with
						// no delay.
						if(msg.arg1 == 2 && msg.arg2 == 0)
						{
							SLogger.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");
							engine.setEventHandler(null);
							splashEventHandler.sendEmptyMessageDelayed(MSG_CHECK_FIRMWARE, 0);
						}
						
						else if(msg.arg1 == 1 && (msg.arg2 == 2 || msg.arg2 == 3))
						{
							// Check Left Record File.
							if(   dataManager.getRecordFileList() != null 
							   && dataManager.getRecordFileList().size() > 0)
							{
								SLogger.i(TAG, "Splash Engine Event Handler - Not Connected Message received");
								
								engine.setEventHandler(null);
								dataManager.setRecordFileOnlyMode(true);
								
								SplashActivity.this.finish();
								
								// Start main screen activity (Channel List)
								Intent intent = new Intent(SplashActivity.this, MainScreenActivity.class);
								SplashActivity.this.startActivity(intent);
							}
							else
							{
								SLogger.i(TAG, "Splash Engine Event Handler - Device Not Connected Message received");
								
								// For the file unit types no dialog is shown, and the splash stays
								// open.
								if(   Constant.unitType != Constant.UNIT_TYPE.DVBT_FILE
								   && Constant.unitType != Constant.UNIT_TYPE.ONESEG_JPN_FILE)
								{
									// Notify user Device not found
									usbConnectionAlertDlg = new AlertDialog.Builder(SplashActivity.this);
									usbConnectionAlertDlg.setTitle(R.string.cannot_find_device_title);
									usbConnectionAlertDlg.setMessage(R.string.cannot_find_device_message);
									usbConnectionAlertDlg.setCancelable(false);
									usbConnectionAlertDlg.setPositiveButton(R.string.cannot_find_device_ok_btn,
												new android.content.DialogInterface.OnClickListener() {
													
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											dialog.dismiss();
											// Detaches from engine events before finishing so a
											// closed screen no longer receives them.
											engine.setEventHandler(null);
											SplashActivity.this.finish();
										}
									});
									
									usbConnectionAlertDlg.show();
								}
							}
						}
					}
					else if(msg.what == T1Message.Receiver.DEVICE_EVENT)
					{
						if(msg.arg1 == 2)
						{
							// The handler is cleared but the screen is not closed.
							SLogger.i(TAG, "Splash Engine Event Handler - Device Detached Message received");
							engine.setEventHandler(null);
						}
					}
					else
					{
						SLogger.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
					}
				}
			});
			
			// Success only means the request went out; the outcome arrives later as a CONNECTION
			// message to the handler set above.
			if(engine.connect(Constant.getEngineConnectString(R.raw.dvb_rio)) == false)
			{
				Toast.makeText(this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
				SLogger.FUNCTION_RETURN(TAG, "connection failed");
			}
			else
			{
				SLogger.FUNCTION_RETURN(TAG);
			}
		}
	}
}
