/*
 * Runs the main screen of a DVB-T viewer and hands most lifecycle, key and menu state to a
 * MainScreenActivityCore. onCreate builds that core from a Parameter, which holds layout
 * fragments, settings and the callbacks below. Most lifecycle methods call super and then forward
 * to the core. onStart and onStop also create and tear down a signal-strength poller. Options
 * menus are rebuilt from the core's stream mode and orientation mode. The callbacks show alert
 * dialogs, and the channelScanCanceled flag, set from the scan activity's result, keeps onResume
 * from opening the scan screen again.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlavo.DecisionQuery;
import com.fenlavo.NotifyEvent;
import com.fenlavo.SLogger;
import com.fenlavo.T1Honeycomb.core.MainScreenActivityCore;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;

import jp.co.velbemex.android.DvbTUsb.ChannelScan.SelectCountryTypeDlgActivity;
import jp.co.velbemex.android.DvbTUsb.skin.IPlateLandscapeFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.IPlateLandscapeSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.IPlatePortraitFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.IPlatePortraitSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.LeftSideShieldLandscapeSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.LeftSideShieldPortraitSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.PlayerFragmentLandscapeFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.PlayerFragmentLandscapeSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.PlayerFragmentPortraitFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.PlayerFragmentPortraitSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.RightSideLandscapeFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.RightSideLandscapeSplitScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.RightSidePortraitFullScreenLayout;
import jp.co.velbemex.android.DvbTUsb.skin.RightSidePortraitSplitScreenLayout;

public class MainScreenActivity extends NotVisibleSensingActivity  implements CentralizedActivityFinish
{									
	/**
	 * Log tag passed to every SLogger call in this class, including the calls inside the anonymous
	 * listeners.
	 */
	private final String TAG = "Acme DVB-T";
	/**
	 * Created in buildParameter, which onCreate calls, so it exists before any menu callback or
	 * onDestroy reads it.
	 */
	private AboutDlg aboutDlg;	
	
	/**
	 * Stays false until a scan result arrives. onActivityResult sets it true when the scan was
	 * cancelled or gave no usable list, and onResume then stops opening the scan screen
	 * automatically.
	 */
	private boolean channelScanCanceled = false;
	
	
	/**
	 * A new instance is made in every onStart and destroyed in onStop, so its polling runs only
	 * while the screen is started.
	 */
	private SignalStrengthValue signal;

	/**
	 * Assigned in onCreate, and every other lifecycle, menu and listener method dereferences it,
	 * so none of them may run before onCreate.
	 */
	private MainScreenActivityCore core;
	
	public MainScreenActivityCore getCore() {
		return core;
	}
	
	/**
	 * Fills a Parameter with fresh fragment instances, the debug path, the channel-list standard
	 * and this activity's callbacks. If any step throws, it logs the error and returns null, and
	 * onCreate passes that null unchanged to MainScreenActivityCore.newInstance. It also replaces
	 * aboutDlg on each call.
	 */
	public MainScreenActivityCore.Parameter buildParameter() {
		SLogger.FUNCTION_START(TAG);
		
		MainScreenActivityCore.Parameter param = new MainScreenActivityCore.Parameter();
		
		try {
			param.activity = this;
			
			// One player fragment for each pairing of orientation (landscape or portrait) and
			// screen mode (split or full).
			param.playerFragmentLandscapeSplitScreenLayout = PlayerFragmentLandscapeSplitScreenLayout.newInstance();
			param.playerFragmentLandscapeFullScreenLayout = PlayerFragmentLandscapeFullScreenLayout.newInstance();
			param.playerFragmentPortraitSplitScreenLayout = PlayerFragmentPortraitSplitScreenLayout.newInstance();
			param.playerFragmentPortraitFullScreenLayout = PlayerFragmentPortraitFullScreenLayout.newInstance();
			
			param.iPlateLandscapeSplitScreenLayout =  IPlateLandscapeSplitScreenLayout.newInstance();
			param.iPlateLandscapeFullScreenLayout =  IPlateLandscapeFullScreenLayout.newInstance();
			param.iPlatePortraitSplitScreenLayout =  IPlatePortraitSplitScreenLayout.newInstance();
			param.iPlatePortraitFullScreenLayout =  IPlatePortraitFullScreenLayout.newInstance();

			// The left-side shield has only split-screen layouts. The right side has all four
			// pairings, like the player and plate fragments.
			param.leftSideShieldLandscapeSplitScreenLayout = LeftSideShieldLandscapeSplitScreenLayout.newInstance();
			param.leftSideShieldPortraitSplitScreenLayout = LeftSideShieldPortraitSplitScreenLayout.newInstance();
			param.rightSideLandscapeSplitScreenLayout = RightSideLandscapeSplitScreenLayout.newInstance();
			param.rightSideLandscapeFullScreenLayout = RightSideLandscapeFullScreenLayout.newInstance();
			param.rightSidePortraitSplitScreenLayout = RightSidePortraitSplitScreenLayout.newInstance();
			param.rightSidePortraitFullScreenLayout = RightSidePortraitFullScreenLayout.newInstance();

			param.debugFileLocation = Constant.getDebugFileLocation();
			
			param.channListStandard = Constant.getChannelListStandard();
			
			// These listener fields are set by field initializers when the object is constructed,
			// so they are already non-null when onCreate reaches this point.
			param.onNeedMenuChange = onNeedMenuChange;
			param.onQueryStopRecord = onQueryStopRecord;
			param.onQueryAppExit = onQueryAppExit;
			
			param.onRecordFailedTooShort = onNotifyRecordFailedTooShort;
			param.onRecordStoppedWeekSignal = onNotifyRecordStoppedWeekSignal;
			param.onRecordFailedWeekSignalTooShort = onNotifyRecordFailedWeekSignalTooShort;
			param.onRecordStoppedOutOfStorage = onNotifyRecordStoppedOutOfStorage;
			param.onRecordFailedOutOfStorageTooShort = onNotifyRecordFailedOutOfStorageTooShort;
			param.onRecordFailedOutOfStorage = onNotifyRecordFailedOutOfStorage;
			param.onRecordStoppedFilesizeOverrun = onRecordStoppedFilesizeOverrun;			
		}
		catch (Exception e) {
			e.printStackTrace();

			SLogger.e(TAG, "Param build error -", e.getMessage());
			
			// 例外が発生しパラメータ取得エラーとなった
       		param = null;
		}
		
		// Placed after the try block so the dialog exists even when building the parameter failed
		// and null is returned.
		aboutDlg = new AboutDlg(this);

		SLogger.FUNCTION_RETURN(TAG);
		return param;
	}
	
	
	/**
	 * Lets code that holds this activity through CentralizedActivityFinish close it, for example
	 * after it registers itself with ActivityToFinishListManager in onCreate.
	 */
	@Override
	public void finishActivity() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		SLogger.FUNCTION_START(TAG);
		
		super.onCreate(savedInstanceState);
		
		// The core must be built before core.onCreate and before any later callback, because they
		// all go through this field.
		core = MainScreenActivityCore.newInstance(buildParameter());

		core.onCreate(savedInstanceState);
		
		// Paired with unregisterDisconnectionHandler in onDestroy.
		DeviceDetachHandler.registerDisconnectionHandler();
		
        ChracterSetManager locale = ChracterSetManager.getCharacterSetManager(this);
        locale.setCharacterSetByDefault();
        
        //終了対象のActivityリストに自身を登録する
        ActivityToFinishListManager.registerActivityToFinishList(this); 
        
		SLogger.FUNCTION_RETURN(TAG);
		
	}

	@Override
	protected void onStart() {
		SLogger.FUNCTION_START(TAG);
		
		super.onStart();
		
		core.onStart();
			
		// Created, set up and started in that order, and stopped only through destroySignalStatus
		// in onStop.
		signal = new SignalStrengthValue(this);
		signal.createSignalStatus();
		
		signal.startGetSignal();

		SLogger.FUNCTION_RETURN(TAG);
	}


    @Override
    protected void onResume() {	
    	SLogger.FUNCTION_START(TAG);
    	
        super.onResume();
        
        core.onResume();
        
        // The scan screen opens by itself only when the user has not cancelled a scan and the
        // engine has no playable channel. For example, on a first launch with an empty list the
        // scan opens. If the user backs out, RESULT_OK is not returned, the flag becomes true, and
        // later resumes leave the screen as it is.
        if (channelScanCanceled == false) {
        	
	        if (core.engineHasValidChannelToPlay() == false) {
	        	
	    		// Lists the same five unit types that jumpToChannelScan accepts. Any other unit
	    		// type never opens the scan from here.
	    		switch (Constant.unitType) {

	    			case DVBT_FILE:
	    			case DVBT_WIFI_PORT8081:
	    			case DVBT_WIFI_PORT9931:
	    			case DVBT_WIFI_PORT9961:
	    			case DVBT_USB_SIANO:
	        			jumpToChannelScan();
	        			break;
	    			
					default:
						break;
	    		}
	        }	
        }
		
		SLogger.FUNCTION_RETURN(TAG);
    }

  
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
		SLogger.FUNCTION_START(TAG);
		
        super.onConfigurationChanged(newConfig);

        core.onConfigurationChanged(newConfig);
        
        SLogger.FUNCTION_RETURN(TAG);
    }

    /**
     * Returns whatever state the core wants kept across a configuration change, without calling
     * the superclass version.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	
		SLogger.FUNCTION_START(TAG);
		
        Object res = core.onRetainNonConfigurationInstance();
        
        SLogger.FUNCTION_RETURN(TAG, res);
        return res;
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SLogger.FUNCTION_START(TAG);
		
		// Inflation order sets the menu order: first the overflow items, then the mode-specific
		// edit menu, then the screen-mode menu.
		getMenuInflater().inflate(R.menu.overflow_menu, menu);
		
		// The on-air mode adds the channel edit menu and the file mode adds the file edit menu. Any
		// other mode adds only the overflow and screen mode menus.
		switch (core.getStreamMode()) {
			
			case BREngine.SM_Main:
				getMenuInflater().inflate(R.menu.channel_edit_menu, menu);
				break;
				
			case BREngine.SM_Sub:
				getMenuInflater().inflate(R.menu.file_edit_menu, menu);
				break;
				
			default:
				break;
		}
		
		getMenuInflater().inflate(R.menu.screenmode_menu, menu);

		SLogger.FUNCTION_RETURN(TAG, true);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		SLogger.FUNCTION_START(TAG);
		
		// Reused for the stream-mode items first and then for the orientation item whose check
		// mark and icon are set below.
		MenuItem itm = null;
		
		// In file mode both scan and about are disabled. On air, scan follows the core's state and
		// about is always enabled. Other modes leave the items as inflated.
		switch (core.getStreamMode()) {

			case BREngine.SM_Main:
				itm = menu.findItem(R.id.menuitem_scan);
				itm.setEnabled( core.isChannelScanEnabled() );

				itm = menu.findItem(R.id.menuitem_about);
				itm.setEnabled(true);

				break;
				
			case BREngine.SM_Sub:
				itm = menu.findItem(R.id.menuitem_scan);
				itm.setEnabled(false);

				itm = menu.findItem(R.id.menuitem_about);
				itm.setEnabled(false);

				break;
				
			default:
				break;
		}
		
		
		
		MenuItem menuStrip = menu.findItem(R.id.menu_screenmode);


		// Picks the screen-mode item that matches the core's current orientation (sensor
		// landscape, sensor portrait or full sensor).
		switch(core.getScreenOrientationMode()){
			
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
				itm = menu.findItem(R.id.menuitem_screenmode_landscape);
				break;
				
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
				itm = menu.findItem(R.id.menuitem_screenmode_portrait);
				break;
				
			case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
				itm = menu.findItem(R.id.menuitem_screenmode_auto);
				break;
				
			default:
				break;
		}

		// The chosen item is checked, and its icon is copied onto the screen-mode strip so the
		// strip shows the active mode.
		itm.setChecked(true);
		menuStrip.setIcon(itm.getIcon());
		
		
		final boolean res = super.onPrepareOptionsMenu(menu);
		
		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}

	/**
	 * Opens SelectCountryTypeDlgActivity with request code 0, and its outcome comes back through
	 * onActivityResult. Unit types outside the five listed do nothing.
	 */
	private void jumpToChannelScan() {
		
		switch (Constant.unitType) {
	
			case DVBT_FILE:
			case DVBT_WIFI_PORT8081:
			case DVBT_WIFI_PORT9931:
			case DVBT_WIFI_PORT9961:
			case DVBT_USB_SIANO:
				startActivityForResult(new Intent(this, SelectCountryTypeDlgActivity.class), 0);

				break;
				
			default:
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SLogger.FUNCTION_START(TAG);
		
		final boolean result;

		
		switch (item.getItemId()) {
		
			case R.id.menuitem_channel_edit:				
				// While recording, the user is asked first. onResultChannelEditStart begins edit
				// mode only if the user chooses to stop recording.
				if (core.isCurrentlyRecording()) {
					onQueryStopRecord.onQuery(onResultChannelEditStart);
				}
				else {
					core.beginChannelEditMode();
				}
				
				result = true;

				break;
				
			case R.id.menuitem_file_edit:
				
				core.fileEditModeOn();
				result = true;
				
				break;
				
			case R.id.menuitem_scan:
				SLogger.i(TAG, "User Choose Channel Scan");
				
				// While recording, the stop-record question comes first. When idle, the scan opens
				// only if the core reports that scanning is enabled.
				if (core.isCurrentlyRecording()) {
					onQueryStopRecord.onQuery(onResultChannelScanStart);
				}
				else {
					if (core.isChannelScanEnabled()) {
	        			
						jumpToChannelScan();
	        			
	    			}
				}


				
				result = true;
				break;
				
			case R.id.menuitem_about:
				
				// An about dialog that is already showing is dismissed and shown again, so at most
				// one stays on screen.
				if(aboutDlg.isDlgShowing()){
					aboutDlg.dissmissAboutDlg();
				}
				aboutDlg.showDialog();

				result = true;
				break;
				
				
			case R.id.menuitem_screenmode_landscape:
				// invalidateOptionsMenu makes onPrepareOptionsMenu run again, which moves the
				// check mark and the strip icon to the new mode. The two portrait and auto cases
				// below work the same way.
				core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				invalidateOptionsMenu();
				
				result = true;
				break;
				
			case R.id.menuitem_screenmode_portrait:
				core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				invalidateOptionsMenu();
				
				result = true;
				break;
				
			case R.id.menuitem_screenmode_auto:
				core.changeScreenOrientationMode(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				invalidateOptionsMenu();
				
				result = true;
				break;
				
			default:
				SLogger.w(TAG, "menuitem selected with default");
				// Items this class does not know go to the default handling, and its return value
				// becomes this method's result.
				result = super.onOptionsItemSelected(item);
		}

		SLogger.FUNCTION_RETURN(TAG, result);
		return result;
		
	}
	
	/*
	 * 起動した外部のActivityからの結果を受け取る
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		SLogger.FUNCTION_START(TAG);
		
		// The request code is not checked, so any result that arrives here is treated as a
		// channel-scan result.
		super.onActivityResult(requestCode, resultCode, data);
		
		//RESULT_OK = -1
	    if( resultCode == Activity.RESULT_OK ) {
	    	
	    	// The "data" extra is read only on RESULT_OK, and a value of 1 means the scan produced
	    	// a new channel list.
	    	int value = data.getExtras().getInt("data");
	    	if (value == 1) {
	    		
	    		SLogger.i(TAG, "Brand new channel list detected by Channel Scan.");
	    		
	    		core.cleanupCurrentChannelSaving(); //設定されていたチャンネルのクリーンアップを行う
	    		core.setChannelInfoUpdatedOn(); //チャンネル再設定が行われたということに対する指定
	    		
	    	}

	        // The flag is cleared only when the scan returned a new list and the engine can play
	        // it. RESULT_OK with value 1 and a playable channel gives false. RESULT_OK with any
	        // other value gives true, even if an old list is playable. Any other result code also
	        // gives true.
	        if (core.engineHasValidChannelToPlay() && value == 1) {
	        	channelScanCanceled = false;
	        }
	        else {
	        	channelScanCanceled = true;
	        }

	    }
	    else {
	    	channelScanCanceled = true;
	    }

	    SLogger.FUNCTION_RETURN(TAG);
	}	

	@Override
	protected void onPause() {
		SLogger.FUNCTION_START(TAG);
		
        super.onPause();
        
        core.onPause();
		
		SLogger.FUNCTION_RETURN(TAG);
    }

	@Override
	protected void onStop() {
		SLogger.FUNCTION_START(TAG);
		
		// The poller is torn down before super.onStop and core.onStop, the reverse of onStart,
		// where it was created after them.
		signal.destroySignalStatus();
		
        super.onStop();
        
        core.onStop();
        
		SLogger.FUNCTION_RETURN(TAG);
    }

	@Override
	protected void onDestroy() {
		SLogger.FUNCTION_START(TAG);
		
        
		// The about dialog is closed before teardown so it is not left attached to a destroyed
		// activity.
		if (aboutDlg.isDlgShowing()){
			aboutDlg.dissmissAboutDlg();
		}
		
		//自身をFinish対象から外す
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
		
		DeviceDetachHandler.unregisterDisconnectionHandler();
        
		
		// super.onDestroy runs before the core's onDestroy, after the list and disconnect handlers
		// have been removed.
		super.onDestroy();
		
        core.onDestroy();
        
		SLogger.FUNCTION_RETURN(TAG);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	SLogger.FUNCTION_START(TAG);

    	// The core sees each key first. The default Activity handling, such as finishing on Back,
    	// runs only when the core returns false.
    	boolean res = core.onKeyDown(keyCode, event);
        if (res == false) {
        	res = super.onKeyDown(keyCode, event);
        }

    	SLogger.FUNCTION_RETURN(TAG, res);
        return res;
	}
    
    
	/**
	 * Called by the core when its mode changes. invalidateOptionsMenu makes onCreateOptionsMenu
	 * and onPrepareOptionsMenu run again, so the edit menus swap to match the new stream mode.
	 */
	private NotifyEvent onNeedMenuChange = new NotifyEvent() {

		@Override
		public Object onEvent(Object param) {
			invalidateOptionsMenu();
			return null;
		}
		
	};

	/*
	 * 録画中に「チャンネルスキャン」「チャンネル編集」機能を選択した場合の
	 * 録画停止問い合わせダイアログの結果を受け取る。
	 */
	private DecisionQuery.OnResultListener onResultChannelScanStart = new DecisionQuery.OnResultListener() {

		@Override
		public void onResult(int resCode) {
			SLogger.FUNCTION_CALL(TAG, "onResultChannelScanStart %d", resCode);

			switch(resCode) {
				
				// RESULT_STOP_RECORD is the OK code sent by onQueryStopRecord. Cancel and other
				// codes leave recording and the screen as they are.
				case MainScreenActivityCore.RESULT_STOP_RECORD:
					// Recording is stopped before the scan screen opens, so a scan never starts
					// while a recording is running.
					core.stopRecord();
					jumpToChannelScan();
					
					break;
			}
		}
		
	};
	
	/**
	 * Same pattern as onResultChannelScanStart. Only RESULT_STOP_RECORD acts, stopping the
	 * recording and then entering channel edit mode, and any other code leaves everything as it
	 * is.
	 */
	private DecisionQuery.OnResultListener onResultChannelEditStart = new DecisionQuery.OnResultListener() {
		
		@Override
		public void onResult(int resCode) {
			SLogger.FUNCTION_CALL(TAG, "onResultEditChannelStart %d", resCode);
			
			switch(resCode) {
				
				case MainScreenActivityCore.RESULT_STOP_RECORD:
					core.stopRecord();
					core.beginChannelEditMode();
					
					break;
			}
		}
	};
	
	/**
	 * Stops the recording only when the core reports one in progress, so calling it while idle
	 * does nothing.
	 */
	public void StopRecording(){
		SLogger.FUNCTION_START(TAG);

		if ( core.isCurrentlyRecording() ) {
			core.stopRecord();
		}
		
		SLogger.FUNCTION_RETURN(TAG);
	}	
	
	/*
	 * 録画を停止するかどうかダイアログで問い合わせる
	 */   
	private DecisionQuery.AcquireQuery onQueryStopRecord = new DecisionQuery.AcquireQuery() {
		
		@Override
		public int onQuery(final DecisionQuery.OnResultListener resListener) {
			SLogger.FUNCTION_START(TAG, "onQueryStopRecord.onQuery", resListener);

			// Returns 0 once the dialog is shown, or -1 with no dialog when the listener is null.
			// The user's choice arrives later through resListener, after this method has returned.
			int result = 0;

			if (resListener == null) {
				
				SLogger.e(TAG, "onResult listener must be presented.");
				result = -1;
			}
			else {

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
		        
				dlgBuilder.setTitle(R.string.stop_record_title);
				dlgBuilder.setMessage(R.string.stop_record_message);
		        // OK sends RESULT_STOP_RECORD to the listener, which the two start listeners above
		        // act on.
		        dlgBuilder.setPositiveButton(R.string.stop_record_ok_btn, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SLogger.FUNCTION_CALL(TAG, "onQueryStopRecord.onClick - OK", dialog, which);
						
						resListener.onResult(MainScreenActivityCore.RESULT_STOP_RECORD);
					}

		        });
		        
		        // Cancel sends RESULT_KEEP_RECORDING, which both start listeners ignore.
		        dlgBuilder.setNegativeButton(R.string.stop_record_cancel_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SLogger.FUNCTION_CALL(TAG, "onQueryStopRecord.onClick - CANCEL", dialog, which);
						
						resListener.onResult(MainScreenActivityCore.RESULT_KEEP_RECORDING);
					}
		        	
				});
		        
		        dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        	
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						SLogger.FUNCTION_CALL(TAG, "onQueryStopRecord.onKey", dialog, keyCode, event);
						
						boolean res = false;
						
						// Back is treated like the cancel button and keeps recording. It is checked
						// only on ACTION_DOWN, so one press gives one result. The dialog is
						// dismissed here because the key is consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							SLogger.i(TAG, "onQueryStopRecord.onKey - BACK");
							
							resListener.onResult(MainScreenActivityCore.RESULT_KEEP_RECORDING);
							dialog.dismiss();
							
							res = true;
						}
						
						return res;
					}
				});
		        
		        dlgBuilder.show();
		        
		        SLogger.FUNCTION_RETURN(TAG, "onQueryStopRecord");
				
			}
			
			return result;
		}
	}; 

	
	/**
	 * Each NotifyEvent below shows a single-button alert and returns null, and this one ignores
	 * its param. The OK button has no listener, so closing the alert triggers nothing else.
	 */
	private NotifyEvent onNotifyRecordFailedTooShort = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordFailedTooShort", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.fail_record_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_too_short_message);
	        dlgBuilder.setPositiveButton(R.string.fail_record_too_short_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordFailedTooShort");

			return null;
		}
	};
	
	private NotifyEvent onNotifyRecordStoppedWeekSignal = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordStoppedWeekSignal", param);

			String msg;
			// A null param falls back to the message variant without a duration. Otherwise the
			// param must be a Long, which is formatted as hours, minutes and seconds into the
			// message.
			if (param == null) {
				SLogger.w(TAG, "onNotifyRecordStoppedWeekSignal - recordDuration is null");
				msg = getString(R.string.stop_record_week_signal_message_noarg);
			}
			else {
				long recordDuration = (Long) param;
				
				msg = getString(R.string.stop_record_week_signal_message, Util.getDurationHMSString(recordDuration));
			}

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.stop_record_week_signal_title);
			dlgBuilder.setMessage(msg);
	        dlgBuilder.setPositiveButton(R.string.stop_record_week_signal_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordStoppedWeekSignal");
	        
			return null;
		}
	};

	/**
	 * Plain one-button alert, and the param is only logged.
	 */
	private NotifyEvent onNotifyRecordFailedWeekSignalTooShort = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordFailedWeekSignalTooShort", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.fail_record_week_signal_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_week_signal_too_short_message);
	        dlgBuilder.setPositiveButton(R.string.fail_record_week_signal_too_short_ok_btn, null);
	        dlgBuilder.show();
	        
	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordFailedWeekSignalTooShort");
	        
			return null;
		}
	};

	/**
	 * Shown when recording stops for lack of storage. The param is only logged.
	 */
	private NotifyEvent onNotifyRecordStoppedOutOfStorage = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordStoppedOutOfStorage", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.stop_record_outof_storage_title);
			dlgBuilder.setMessage(R.string.stop_record_outof_storage_message);
	        dlgBuilder.setPositiveButton(R.string.stop_record_outof_storage_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordStoppedOutOfStorage");
	        
			return null;
		}
	};

	/**
	 * One-button alert whose param is only logged.
	 */
	private NotifyEvent onNotifyRecordFailedOutOfStorageTooShort = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordFailedOutOfStorageTooShort", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.fail_record_outof_storage_too_short_title);
			dlgBuilder.setMessage(R.string.fail_record_outof_storage_too_short_message);
	        dlgBuilder.setPositiveButton(R.string.fail_record_outof_storage_too_short_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordFailedOutOfStorageTooShort");

			return null;
		}
	};

	/**
	 * One-button alert whose param is only logged.
	 */
	private NotifyEvent onNotifyRecordFailedOutOfStorage = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onNotifyRecordFailedOutOfStorage", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.fail_record_outof_storage_title);
			dlgBuilder.setMessage(R.string.fail_record_outof_storage_message);
	        dlgBuilder.setPositiveButton(R.string.fail_record_outof_storage_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onNotifyRecordFailedOutOfStorage");

			return null;
		}
	};
	
	/*
	 * アプリケーション終了要求
	 * 
	 */
	private DecisionQuery.AcquireQuery onQueryAppExit = new DecisionQuery.AcquireQuery() {
		
		@Override
		public int onQuery(final DecisionQuery.OnResultListener resListener) {
			SLogger.FUNCTION_START(TAG, "onQueryAppExit", resListener);

			// Same contract as onQueryStopRecord: it returns 0 once the dialog is shown and -1
			// when the listener is null, and the user's answer goes through resListener.
			int result = 0;

			if (resListener == null) {
				
				SLogger.e(TAG, "onQueryAppExit - onResult listener must be presented.");
				result = -1;
			}
			else {

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
		        
				dlgBuilder.setTitle(R.string.application_exit_title);
				dlgBuilder.setMessage(R.string.application_exit_message);
		        // OK reports RESULT_APP_EXIT and cancel reports RESULT_APP_KEEP_RUNNING. What
		        // follows is up to whoever supplied the listener.
		        dlgBuilder.setPositiveButton(R.string.application_exit_ok_btn, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SLogger.i(TAG, "onQueryAppExit Dialog - OK clicked");
						
						resListener.onResult(MainScreenActivityCore.RESULT_APP_EXIT);
					}
	
		        });
		        
		        dlgBuilder.setNegativeButton(R.string.application_exit_cancel_btn, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SLogger.i(TAG, "onQueryAppExit Dialog - cancel clicked");
						
						resListener.onResult(MainScreenActivityCore.RESULT_APP_KEEP_RUNNING);
					}
		        	
				});
		        
		        dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        	
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						SLogger.FUNCTION_CALL(TAG, "onQueryAppExit.onKey", dialog, keyCode, event);
						
						boolean res = false;
						
						// Back counts as staying, matching the cancel button. It fires once
						// per press and dismisses the dialog itself.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							SLogger.i(TAG, "onQueryAppExit.onKey - BACK");
							
							resListener.onResult(MainScreenActivityCore.RESULT_APP_KEEP_RUNNING);
							dialog.dismiss();
							
							res = true;
						}
						
						return res;
					}
				});
		        
		        dlgBuilder.show();
		        
		        SLogger.FUNCTION_RETURN(TAG, "onQueryAppExit");
				
			}
			
			return result;
		}
	};

	/**
	 * Shown when recording stops because the file size limit was reached. The param is only
	 * logged, and OK just closes the alert.
	 */
	private NotifyEvent onRecordStoppedFilesizeOverrun = new NotifyEvent() {
		
		@Override
		public Object onEvent(Object param) {
			SLogger.FUNCTION_START(TAG, "onRecordStoppedFilesizeOverrun", param);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MainScreenActivity.this);
	        
			dlgBuilder.setTitle(R.string.stop_record_filesize_overrun_title);
			dlgBuilder.setMessage(R.string.stop_record_filesize_overrun_message);
	        dlgBuilder.setPositiveButton(R.string.stop_record_filesize_overrun_ok_btn, null);
	        dlgBuilder.show();

	        SLogger.FUNCTION_RETURN(TAG, "onRecordStoppedFilesizeOverrun");
	        
			return null;
		}
	};
}
