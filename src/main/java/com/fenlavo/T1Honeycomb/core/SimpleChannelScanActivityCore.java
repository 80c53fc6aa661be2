/*
 * Drives a channel-scan screen on top of the shared BREngine singleton. The constructor checks the
 * Parameter; onCreate inflates the layout, takes an engine reference, waits for playback to stop,
 * starts the scan and shows progress from engine messages; onDestroy drops the handler and the
 * reference. onCreate must run before onDestroy, because the engine and handler fields are only
 * set there.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.SLogger;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1Status;

public class SimpleChannelScanActivityCore {
	private static final String TAG = "T1Honeycomb.core";
	/**
	 * Resource ids default to -1, but the constructor checks only the layout id, so the caller
	 * must also fill in the view ids, scan string, total step count and main screen class.
	 */
	public static class Parameter {
		public int simple_channelscan_activity_layout = -1;
		public int text_ScanResult = -1;
		public int btn_Stop = -1;
		public int btn_Ok = -1;
		public Activity activity = null;
		public String engeinScanString = null;
		public int engeinScanTotalStep;
		public Class<?> MainScreenClass = null;
	}

	private TextView text_ScanResult;
	private Button btn_Stop;
	private Button btn_Ok;

	private BREngine engine;
	private Handler engineHandler;
	private boolean needDestroyEngine = false;
	/**
	 * Step count copied from the Parameter when the scan starts; it is the divisor for the
	 * progress percentage.
	 */
	private Integer total;
	/**
	 * Counts of SCAN_PROGRESS messages and of channels found; both start at zero and are never
	 * reset, so each instance covers one scan.
	 */
	private Integer scaned = 0;
	private Integer found = 0;

	private Parameter param;

	public SimpleChannelScanActivityCore(Parameter param) throws Exception {
		SLogger.FUNCTION_CALL(TAG);
		if (param == null) {
			throw new Exception("Constructor - param is null");
		}
		if (param.activity == null) {
			throw new Exception("Constructor - activity is null");
		}
		if (param.simple_channelscan_activity_layout == -1) {
			throw new Exception("Constructor - param.simple_channelscan_activity_layout is -1");
		}

		this.param = param;
	}

	private void retriveUIObjRefs() {
		SLogger.FUNCTION_CALL(TAG);
		text_ScanResult = (TextView) param.activity
				.findViewById(param.text_ScanResult);
		btn_Stop = (Button) param.activity.findViewById(param.btn_Stop);
		btn_Ok = (Button) param.activity.findViewById(param.btn_Ok);
	}

	public void onCreate(Bundle savedInstanceState) {
		SLogger.FUNCTION_CALL(TAG, savedInstanceState);
		Util.disableScreenOff(param.activity);
		
		// set view
		param.activity.setContentView(param.simple_channelscan_activity_layout);
		retriveUIObjRefs();

		// engine init
		engine = BREngine.getInstance();
		// Paired with decRefCount in onDestroy, which releases this reference.
		engine.incRefCount();

		// Set Event Listener
		btn_Stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLogger.FUNCTION_CALL(TAG, "btn_Stop");
				// Blocks the UI thread for a second after asking the engine to stop.
				engine.stopScan(false);
				Util.Sleep(1000);
			}
		});

		btn_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLogger.FUNCTION_CALL(TAG, "btn_Ok");
				// Stops the scan and waits two seconds before finishing and opening the main
				// screen.
				engine.stopScan(false);
				Util.Sleep(2000);
				param.activity.finish();
				param.activity.startActivity(new Intent(
						param.activity, param.MainScreenClass));
			}
		});

		// Get Engine Status and wait for stop
		T1Status st = new T1Status();
		// Polls every 100 ms on the calling thread until the engine reports it is not playing, so
		// the scan never starts over playback; onCreate does not return until then.
		do {
			engine.getStatus(st);
			Util.Sleep(100);
		} while (st.isPlaying);

		// Scan Start
		engine.startScan(param.engeinScanString);
		total = param.engeinScanTotalStep;
		text_ScanResult.setText("Scan Start");

		// The no-argument Handler binds to the calling thread's looper, so engine events update
		// the text view on that thread.
		engine.setEventHandler(engineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SLogger.FUNCTION_CALL(TAG, "engine event handler");
				switch (msg.what) {
				case T1Message.Engine.SCAN_PROGRESS:
					SLogger.i(TAG, "SCAN_PROGRESS");
					scaned++;
					// upper 16 bits flag a hit, lower 16 bits carry the channel count
					if ((msg.arg2 & 0xFFFF0000) > 0)
						found += (msg.arg2 & 0x0000FFFF);
					String status;
					status = "Scanning...\n\n";
					// With total 40 and scaned 10 this shows 25%; the float math keeps the
					// fraction until the int cast drops it.
					status += "Progress : " + (int) (scaned * 100.0f / total) + "%\n";
					status += "Found : " + found.toString() + "\n";
					text_ScanResult.setText(status);
					break;
				case T1Message.Engine.SCAN_DONE:
					SLogger.i(TAG, "SCAN_DONE");
					status = "Scan done\n";
					status += "Found : " + found.toString() + " Channels\n";
					text_ScanResult.setText(status);
					status = "Scan Result - " + found.toString()
							+ " Channels found.";
					Toast.makeText(param.activity, status,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	public void onDestroy() {	
		// Undoes the handler and reference count set up in onCreate.
		engine.removeEventHandler(engineHandler);
		engine.decRefCount();
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
	
	}
}
