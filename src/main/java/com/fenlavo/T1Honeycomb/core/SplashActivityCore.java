/*
 * Runs the launch screen that brings up the shared BREngine and routes to the next screen once the
 * device connects. The constructor validates the Parameter and copies duplicate-channel and
 * air-time settings into static Constant fields. onCreate records file info, initialises the
 * engine with retries, installs a message handler and calls connect. A CONNECTION message with
 * arg1 2 and arg2 0 opens the main or channel scan screen, while a no-device result shows a
 * dialog. onStop releases the engine and force-kills the process unless preventApplicationExit was
 * called first.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenlavo.DecisionQuery;
import com.fenlavo.MessageHandler;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;

import java.io.File;

public class SplashActivityCore {
	/**
	 * Only activity and the layout id are checked; the file locations and screen classes are used
	 * unchecked in onCreate and the connect handler, and the last four fields are copied into
	 * static state by the constructor.
	 */
	public static class Parameter {
		public int splash_activity_layout = -1;

		public Activity activity;
		public BREngine.JCFG_STANDARD engineStandard;
		public String engineInitString;
		public String engineConnectString;
		public String engineStorageFilename;
		public File engineStorageFileLocation;
		public File recordFileLocation;
		public String recordingMetadataFilename;
		public Class<?> MainScreenClass;
		public Class<?> ChannelScanClass;
		public boolean useScanActivityJump;
		public MessageHandler engineMsgPostHandler;
		public MessageHandler engineMsgPreHandler;
		public DecisionQuery queryActionNoDevice;

		public boolean useDuplicateChannel = false;
		public int dupeChannelCount = 0;
		public long airTimeShiftMilli = 0;
		public boolean displayDetectedAirTime = false;
	}

	private static final String TAG = "T1Honeycomb.core";
	private static final String LogPrefix = "SplashActivityCore-";
	
	private Parameter param;
	DataManager dataManager;

	BREngine engine;

	public SplashActivityCore(Parameter param) throws Exception {
		SLogger.FUNCTION_START(TAG, param);
		if (param == null) {
			throw new Exception(LogPrefix + "param is null");
		}

		if (param.activity == null) {
			throw new Exception(LogPrefix + "pairActivity is null");
		}

		if (param.splash_activity_layout == -1)
			throw new Exception(LogPrefix
					+ "param.splash_activity_layout is -1");

		this.param = param;
		// These fields are static, so the settings of the last constructed instance apply
		// process-wide.
		com.fenlavo.t1data.Constant.useDuplicateChannel = param.useDuplicateChannel;
		com.fenlavo.t1data.Constant.channelDupeCount = param.dupeChannelCount;

		// save air time timeshift data
		Constant.airTimeShiftMilli = param.airTimeShiftMilli;
		Constant.displayDetectedAirTime = param.displayDetectedAirTime;

		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * Returns null instead of throwing when the Parameter fails validation, so callers must check
	 * the result.
	 */
	public static SplashActivityCore newInstance(Parameter param) {
		SLogger.FUNCTION_START(TAG, param);
		SplashActivityCore res = null;
		try {
			res = new SplashActivityCore(param);
		} catch (Exception e) {
			e.printStackTrace();
			SLogger.e(TAG, "Class init error");
		}
		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}

	public static class QueryResult {
		public static final int FINISH_APP = 1;
		public static final int USE_FILEONLY_MODE = 2;
	}

	public void showNoDeviceAlert() {
		SLogger.FUNCTION_START(TAG);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
				param.activity);

		ResourceFinder resFinder = ResourceFinder.getInstance();

		// An id of 0 is treated as not found; if any of the three strings is missing, built-in
		// English text replaces all of them.
		int dialog_no_device_title = resFinder.findResourceId("string",
				"dialog_no_device_title");
		int dialog_no_device_description = resFinder.findResourceId("string",
				"dialog_no_device_description");
		int dialog_no_device_ok_btn = resFinder.findResourceId("string",
				"dialog_no_device_ok_btn");

		// OK finishes the activity; with exitApplication still true, the following onStop then
		// kills the process.
		DialogInterface.OnClickListener performExit = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				SLogger.i(TAG, "NoDeviceAlert Dialog - OK clicked");
				param.activity.finish();
			}
		};

		if (dialog_no_device_title == 0 || dialog_no_device_description == 0
				|| dialog_no_device_ok_btn == 0) {
			// use basic.
			dlgBuilder.setTitle("Accessory Error");
			dlgBuilder
					.setMessage("Could not connect to accessory. Application will be terminated.");
			dlgBuilder.setPositiveButton("Ok", performExit);
		} else {
			dlgBuilder.setTitle(dialog_no_device_title);
			dlgBuilder.setMessage(dialog_no_device_description);
			dlgBuilder.setPositiveButton(dialog_no_device_ok_btn, performExit);
		}
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				SLogger.FUNCTION_START(TAG, dialog, keyCode, event);
				boolean res = false;
				// Only the release of Back is consumed; the key press and all other keys fall
				// through to the dialog's default handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					SLogger.i(TAG, "NoDeviceAlert Dialog - Back key pressed");
					param.activity.finish();
					res = true;
					SLogger.FUNCTION_RETURN(TAG, "true");
				} else {
					SLogger.FUNCTION_RETURN(TAG, "false");
				}
				// res == false - still remain dialog. handle only backkey press.
				return res;
			}
		});
		dlgBuilder.show();
		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * Starts true so any exit from the splash screen ends the process in onStop; the connect
	 * handler clears it on success, as can any caller through preventApplicationExit.
	 */
	private boolean exitApplication = true;

	public void preventApplicationExit() {
		SLogger.FUNCTION_CALL(TAG);
		exitApplication = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_START(TAG, savedInstanceState);
		param.activity.setContentView(param.splash_activity_layout);

		Util.disableScreenOff(param.activity);

		ActionBar actionBar = param.activity.getActionBar();
		actionBar.hide();

		// The record file location and metadata name are handed to the DataManager singleton
		// before the engine comes up.
		dataManager = DataManager.getInstance();
		dataManager.initializeRecordFileInfo(param.recordFileLocation,
				param.recordingMetadataFilename);

		// engine init
		engine = BREngine.getInstance();
		engine.incRefCount();
		// The standard is set before create and initialize so the engine is built with it.
		engine.jcfgStandard = param.engineStandard;

		engine.create(param.activity.getApplicationContext());

		// build init string with storage file path
		String initString = String.format(
				"%s storage-filepath=%s%s%s; ",
				param.engineInitString,
				param.engineStorageFileLocation.getAbsolutePath(),
				java.io.File.separator, param.engineStorageFilename);

		// initialize engine. retry up to 10 times
		boolean initSuccess = false;
		// Up to ten attempts with a 500 ms pause after each failure, so an engine that never
		// initialises blocks onCreate for about five seconds plus the init calls.
		for (int i = 0; i < 10; i++) {
			SLogger.i(TAG, "BRENGINE-INIT = %s", initString);
			if (engine.initialize(initString)) {
				initSuccess = true;
				break;
			}
			SLogger.e(TAG, "!@#!@#!@#!@#!@# Engine Init failed !~#!@#!@#!@#!@#!@#");
			Util.Sleep(500);
		}

		// Returns before a handler is set or connect is called; the reference taken above is still
		// released in onStop, which also kills the process because exitApplication is still true.
		if (!initSuccess) {
			Toast.makeText(param.activity, "Critical Error.. Engine init failed",
					Toast.LENGTH_SHORT).show();
			param.activity.finish();
			SLogger.FUNCTION_RETURN(TAG);
			return;
		}

		engine.setEventHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SLogger.FUNCTION_START(TAG, "Engine Message Handler", msg);
				// Only CONNECTION messages are routed; any other message is logged and still
				// passed to the post handler.
				if (msg.what == T1Message.Receiver.CONNECTION) {
					// A pre-handler that returns true ends handling here, so neither the routing
					// below nor the post handler sees the message.
					if (SafeCall.handleMessage(param.engineMsgPreHandler,
							msg)) {
						SLogger.i(TAG, "Massage pre-handled. skip more handling.");
						return;
					}
					// arg1 2 with arg2 0 is treated as connected.
					if ((msg.arg1 == 2) && (msg.arg2 == 0)) {
						SLogger.i(TAG, "CONNECTION Message received");
						// finish only schedules teardown, so clearing exitApplication right after
						// it still takes effect before onStop runs.
						param.activity.finish();

						preventApplicationExit();

						if (!param.useScanActivityJump) {
							SLogger.i(TAG,
									"Not using ScanActivity Jump. directly goto MainScreen");
							param.activity.startActivity(new Intent(
									param.activity, param.MainScreenClass));
						} else {
							// With scan jumping on, a positive saved channel count goes to the
							// main screen, and zero goes to the channel scan screen first.
							if (engine.getNumOfScanChannel() > 0) {
								SLogger.i(TAG, "Saved channel found. goto MainScreen");
								param.activity.startActivity(new Intent(
										param.activity, param.MainScreenClass));
						} else {
								SLogger.i(TAG, "Saved channel not exists. goto ChannelScan");
								param.activity.startActivity(new Intent(
										param.activity, param.ChannelScanClass));
							}
						}
					} else if ((msg.arg1 == 1) && ((msg.arg2 == 2) || msg.arg2 == 3)) {
						SLogger.e(TAG, "Could not found Device");
						if (param.queryActionNoDevice == null) {
							showNoDeviceAlert();
						}
					}
				} else {
					SLogger.w(TAG, "Unexpected message %d", msg.what);
				}
				SafeCall.handleMessage(param.engineMsgPostHandler, msg);
				SLogger.FUNCTION_RETURN(TAG, "Engine Message Handler");
			}
		});

		// On connect failure the activity finishes, but the handler stays set until onStop clears
		// it.
		if (!engine.connect(param.engineConnectString)) {
			Toast.makeText(param.activity, "Engine connect failed",
					Toast.LENGTH_SHORT).show();
			param.activity.finish();
		}
		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * These lifecycle hooks only log; onStop is the only one with side effects.
	 */
	public void onRestart() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onStart() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onResume() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onPause() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onStop() {
		SLogger.FUNCTION_START(TAG);
		// detach the handler so engine messages are no longer handled here.
		engine.setEventHandler(null);
		// Balances the incRefCount in onCreate, which runs even when engine init fails.
		engine.decRefCount();
		if (exitApplication) {
			Util.forceKillApplication(param.activity);
		}
		SLogger.FUNCTION_RETURN(TAG);
	}

	public void onDestroy() {
		SLogger.FUNCTION_CALL(TAG);
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		SLogger.FUNCTION_CALL(TAG, keyCode, event);
	}
}
