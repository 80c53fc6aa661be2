/*
 * Runs a channel-scan dialog on the shared BREngine instance. onCreate waits until the engine
 * reports that playback has stopped, then starts either a multi-pass worldwide scan or a single
 * per-country scan, depending on the selected country. Each start installs a new Handler on the
 * engine in place of the previous one. That handler counts progress events, copies newly found
 * channels into the list, and on scan end either shows the result, shows a no-channel dialog,
 * restarts, or finishes with a "data" result. The stop, cancel and back actions pause the scan and
 * open a confirm dialog whose choices set isJustDone and isStopScan before calling stopScan, so a
 * later scan-end event decides what happens next.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.DvbTUsb.ActivityToFinishListManager;
import jp.co.velbemex.android.DvbTUsb.CentralizedActivityFinish;
import jp.co.velbemex.android.DvbTUsb.Constant;
import jp.co.velbemex.android.DvbTUsb.NotVisibleSensingActivity;
import jp.co.velbemex.android.DvbTUsb.R;

public class AutoScanDlgActivity extends NotVisibleSensingActivity  implements CentralizedActivityFinish
{
	// Logger Tag
	private final static String TAG = "Logitec DVB-T";
	// Engine
	private	BREngine engine;
	// Alert Msg
	private AlertDialog.Builder alt_bld;
	/**
	 * Last dialog created from the single builder alt_bld; each show method overwrites the
	 * builder's message, buttons and key listener before creating from it.
	 */
	private	AlertDialog alert;
	// If isn't Stop Scan
	private	boolean isStopScan = false;
	// If DoNothing; Just after stop Scan, ignore Exit Event
	private	boolean isJustDone = false;
	// If isJustDoneNAgain, If Find OutNothing and Select DoRetry
	private boolean isJustDoneNAgain = false;

	// To Clear DataStorage
	private	boolean isClearStorage = true;
	// If Exit program in other route
	private	boolean cancelExternal = false;
	// ProgressBar
	private ProgressBar progressScan;
	// extra
	private Bundle extra;
	// intent
	private Intent intent;
	// For Check Scanning
	private TextView isScanTextView;
	// Searched Channels
	private TextView scannedChannelTextView;
	// Searched Channels List
	private ListView channelInfolist;
	// Searched Channel Array For List
	private ArrayList<MyChannelInfo> channelInfoArray;
	// Btn Stop, Cancel, Ok
	private Button stopBtn, cancelBtn, okBtn;
	// ChannelList
	private List<T1ChannelInfo> scannedList;
	/**
	 * Replaced by a new adapter on every list update rather than being refreshed in place.
	 */
	private AutoScanChannelListAdapter channelAdapter;
	/**
	 * Number of SCAN_PROGRESS events seen in the current routine, not a channel count; the
	 * handlers turn it into the progress bar position.
	 */
	private Integer scanned;
	/**
	 * Running total of channels found, taken from the low 16 bits of arg2; also the exclusive end
	 * index into the engine's DVB-T channel list.
	 */
	private	Integer found;
	/**
	 * How many of the found channels have already been copied into channelInfoArray; the handlers
	 * copy from this index up to found.
	 */
	private Integer preFound;
	// Handler
	private	Handler handler_channelScan = null;

	private	int	frequencyType;
	/*
	 * Set Power Saving Off
	 */
	private void setPowerSavingOff()
	{
		// Called from onCreate after setContentView; keep-screen-on stops the display from
		// sleeping while a long scan runs.
		System.gc();

		// dithering
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// full screen;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// keep the screen on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Entry point for finishing this activity from elsewhere through the finish list; setting
	 * cancelExternal first makes both handlers ignore any scan-end event that arrives after this
	 * stop.
	 */
	public void finishActivity()
	{
		SLogger.FUNCTION_CALL(TAG);

		cancelExternal = true;

		engine.stopScan(true);

		this.finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SLogger.FUNCTION_START(TAG);

		super.onCreate(savedInstanceState);
		
        // initialize channel list
        scannedList = new ArrayList<T1ChannelInfo>();
        
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_scan_dlg);
		setPowerSavingOff();

		isClearStorage	=	true;
		engine = BREngine.getInstance();
		// Paired with decRefCount in onDestroy.
		engine.incRefCount();

		// Must run before the scan routines, which use the views, the buttons and channelInfoArray
		// that these calls set up.
		initMyComponent();
		initMyComponentAction();

		// Wait until playback has stopped
		T1Status st = new T1Status();
		// Polls the engine every 50 ms on the UI thread and blocks onCreate until isPlaying is
		// false; if playback never stops, onCreate never returns.
		do
		{
			engine.getStatus(st);
			try {	Thread.sleep(50); } catch (InterruptedException e) { }
		}
		while (st.isPlaying == true);

		// Lets finishActivity be reached from outside; undone in onDestroy.
		ActivityToFinishListManager.registerActivityToFinishList(this);

		if( CountryChannelListInfo.selectedCountry	==	CountryChannelListInfo.WOLRD )
		{
			doWorldWideScanRoutine();
		}
		else
		{
			doAutoScanRoutine();
		}

		SLogger.FUNCTION_RETURN(TAG);

	}

	@Override
	protected void onDestroy()
	{
		SLogger.FUNCTION_START(TAG);

		super.onDestroy();

		// Detaches the handler from the most recent successful start so scan events no longer
		// reach this destroyed activity.
		engine.removeEventHandler(handler_channelScan);
		engine.decRefCount();
		
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		SLogger.FUNCTION_RETURN(TAG);

	}
	
	/*
	 * doWorldWideScanRoutine
	 */
	private	void	doWorldWideScanRoutine()
	{
		SLogger.FUNCTION_START(TAG, "try to worldwide scan");

		progressScan.setProgress(0);
		// The worldwide scan sets a fixed maximum and advances the bar by one per progress event
		// across all passes, while the per-country scan shows a percentage out of 100.
		progressScan.setMax(CountryChannelListInfo.MAX_CHANNEL_WORLD);	//	Fixed World wide
		channelInfolist.setAdapter(null);
		scannedChannelTextView.setText(getString(R.string.scanned) + " : " + "0");

		scanned = 0;
		found	=	0;
		preFound = 0;

		channelInfoArray.clear();

		//	1st Try
		CountryChannelListInfo.worldWideScanStep	=	CountryChannelListInfo.STEP_EUROPE;

		setScanEventHandler();
	}

	private	void	setScanEventHandler()
	{
		// start scan	
		try
		{
			// isClearStorage is true for the first start and false for each later worldwide pass.
			// If startScan throws, the method returns before any handler change, so the previous
			// handler, if any, stays registered.
			String ret	=	Constant.getEngineScanString(isClearStorage);

			engine.startScan(ret);
		}
		catch(Exception e)
		{
			SLogger.e(TAG, "doWorldWideScanRoutine fail - %s", e.getMessage());
			return;
		}

		// Detaches the old handler before making a new one, so events from this pass are not also
		// handled by the previous pass's handler.
		if( handler_channelScan	!=	null )
			engine.removeEventHandler(handler_channelScan);

		handler_channelScan = new Handler()
		{
			// Scan progress and scan end events
			public void handleMessage(Message msg)
			{
				int channelsToSearch = 0;

				switch( msg.what	)
				{
				case T1Message.Engine.SCAN_PROGRESS :

					scanned		=	scanned + 1;

					// arg1 low 16bit : channels to search
					channelsToSearch	=	msg.arg1 & 0x0000ffff;

					// A non-zero upper half of arg2 means its lower half holds the number of newly
					// found channels; for example, arg2 0x00010002 adds 2 to found. An arg2 with
					// bit 31 set masks to a negative value, so no channels are added.
					if ((msg.arg2 & 0xFFFF0000 ) >  0 )	{
						found = found + (msg.arg2 & 0x0000ffff);
					}

					scannedChannelTextView.setText(getString(R.string.scanned) + " : " + Integer.toString(found));

					// Only these unit types copy names into the visible list; any other type
					// updates just the count text.
					switch( Constant.unitType )
					{
					case DVBT_FILE :
					case DVBT_WIFI_PORT8081 :
					case DVBT_WIFI_PORT9931 :
					case DVBT_WIFI_PORT9961 :
					case DVBT_USB_SIANO :

						if (preFound!=found){
							// For example, with preFound 3 and found 5, entries 3 and 4 are read.
							// The engine list must already hold at least found entries, or get
							// throws.
							List<T1ChannelInfo> tempList = engine.getDVBTChannelList();

							for (int j = preFound; j < found; j++) {
								MyChannelInfo channel = new MyChannelInfo();
								T1ChannelInfo scan =  tempList.get(j);
								channel.channelName = scan.name;
								if(scan.isAudioOnly==true){
									channel.channelType = "Radio";
								}else{
									channel.channelType = "   TV";
								}
								channelInfoArray.add(channel);
							}
							updateChannelList();

							preFound = found;
						}

						break;

					default :
						break;
					}

					// Worldwide progress is the raw event count against the fixed maximum set in
					// doWorldWideScanRoutine, not a percentage.
					progressScan.setProgress(scanned);
					break;

				case T1Message.Engine.SCAN_DONE :

					// Counts completed passes, including one that ends because of a stop.
					CountryChannelListInfo.worldWideScanStep++;

					// Each scan end starts the next worldwide pass without clearing storage, until
					// the step count reaches its maximum, so up to three passes add to the same
					// data. A user
					// stop sets isJustDone and a finish from outside sets cancelExternal, and
					// either ends the chain early.
					if( isJustDone == false && cancelExternal == false && CountryChannelListInfo.worldWideScanStep	<	CountryChannelListInfo.MAX_STEP_WORLDWIDE )
					{

						//	Data Storage don't need to Clear, Next Step
						//
						isClearStorage	=	false;

						setScanEventHandler();
					}
					else
					{
						if( cancelExternal	==	false )
						{
							if( isJustDone == false )
							{
								// With no stop pending, only a scan end whose arg1 and arg2 are
								// both 0 is treated as completion; any other values leave the
								// dialog unchanged.
								if( msg.arg1 == 0 && msg.arg2 == 0 )
								{
									if( found	==	0 )
									{
										// 	Show Msg Dialog
										//
										showNoChannelAlertMsg();
									}
									else
									{
										String done	=	getString(R.string.done);
										isScanTextView.setText(done);
										stopBtn.setVisibility(View.GONE);
										cancelBtn.setVisibility(View.GONE);
										okBtn.setVisibility(View.VISIBLE);
									}
								}
							}
							else if( isJustDone == true )
								if(msg.arg1 == 1 && msg.arg2 == 0)
									if( isJustDoneNAgain	==	true )
									{
										isJustDoneNAgain	=	false;

										isJustDone	=	false;
										// A retry after a worldwide scan runs the per-country
										// routine, not a new worldwide scan.
										doAutoScanRoutine();
									}
									else
									{
										// Result "data" is 0 after a cancel that discarded the
										// scan and 1 after a stop that kept the channels found so
										// far.
										if (isStopScan)
											extra.putInt("data", 0);
										else
											extra.putInt("data", 1);

										intent.putExtras(extra);
										setResult(RESULT_OK, intent);
										finish();
									}

						}
					}
				}
			}
		};

		// Registers the new handler only after startScan has succeeded.
		engine.addEventHandler(handler_channelScan);
	}

	private	void	doAutoScanRoutine()
	{
		SLogger.FUNCTION_START(TAG, "try to scan");

		progressScan.setProgress(0);
		channelInfolist.setAdapter(null);
		scannedChannelTextView.setText(getString(R.string.scanned) + " : " + "0");

		scanned = 0;
		found	=	0;
		preFound = 0;

		channelInfoArray.clear();

		// start scan	
		try
		{
			String ret	=	Constant.getEngineScanString(isClearStorage);
			engine.startScan(ret);
		}
		catch(Exception e)
		{
			SLogger.e(TAG, "doAutoScanRoutine fail - %s", e.getMessage());
			return;
		}

		if( handler_channelScan	!=	null )
			engine.removeEventHandler(handler_channelScan);

		// Same event handling as the worldwide handler, except that progress is a percentage,
		// completion forces the bar to 100, and a retry restarts this same routine.
		handler_channelScan = new Handler()
		{
			// Scan progress and scan end events
			public void handleMessage(Message msg)
			{
				int channelsToSearch = 0;

				switch( msg.what	)
				{
				case T1Message.Engine.SCAN_PROGRESS :

					scanned		=	scanned + 1;

					// arg1 low 16bit : channels to search
					channelsToSearch	=	msg.arg1 & 0x0000ffff;

					if ((msg.arg2 & 0xFFFF0000 ) >  0 )	{
						found = found + (msg.arg2 & 0x0000ffff);
					}

					scannedChannelTextView.setText(getString(R.string.scanned) + " : " + Integer.toString(found));

					switch( Constant.unitType )
					{
					case DVBT_FILE :
					case DVBT_WIFI_PORT8081 :
					case DVBT_WIFI_PORT9931 :
					case DVBT_WIFI_PORT9961 :
					case DVBT_USB_SIANO :

						if (preFound!=found){
							List<T1ChannelInfo> tempList = engine.getDVBTChannelList();

							for (int j = preFound; j < found; j++)
							{
								MyChannelInfo channel = new MyChannelInfo();
								T1ChannelInfo scan =  tempList.get(j);
								channel.channelName = scan.name;
								if(scan.isAudioOnly==true){
									channel.channelType = "Radio";
								}else{
									channel.channelType = "   TV";
								}
								channelInfoArray.add(channel);
							}
							updateChannelList();

							preFound = found;
						}

						break;

					default :
						break;
					}

					// channelsToSearch is the low 16 bits of arg1; if the engine reports 0 the float
					// division gives infinity or NaN, which the int cast turns into
					// Integer.MAX_VALUE or 0, so the bar shows full or empty instead of throwing.
					progressScan.setProgress((int)(scanned * 100.0F / channelsToSearch));
					break;

				case T1Message.Engine.SCAN_DONE :

					if( cancelExternal	==	false )
					{
						if( isJustDone	==	false )
						{
							if( msg.arg1 == 0 && msg.arg2 == 0 )
							{
								// Fills the bar on normal completion, whatever the last computed
								// percentage was.
								progressScan.setProgress(100);

								if( found	==	0 )
								{
									// 	Show Msg Dialog
									//
									showNoChannelAlertMsg();
								}
								else
								{
									String done	=	getString(R.string.done);
									isScanTextView.setText(done);
									stopBtn.setVisibility(View.GONE);
									cancelBtn.setVisibility(View.GONE);
									okBtn.setVisibility(View.VISIBLE);
								}
							}
						}
						else if( isJustDone == true )
							if(msg.arg1 == 1 && msg.arg2 == 0)
								if( isJustDoneNAgain	==	true )
								{
									isJustDoneNAgain	=	false;

									isJustDone	=	false;
									// Retry after a stop with nothing found. isClearStorage was
									// set to false by the no-channel dialog, so this scan does not
									// clear storage.
									doAutoScanRoutine();
								}
								else
								{
									if( isStopScan == true )
										extra.putInt("data", 0);
									else
										extra.putInt("data", 1);

									intent.putExtras(extra);
									setResult(RESULT_OK, intent);
									finish();
								}

					}
				}
			}
		};

		engine.addEventHandler(handler_channelScan);
	}

	private void initMyComponent()
	{
		// Looks up the views from the layout set in onCreate.
		progressScan = (ProgressBar) findViewById(R.id.progressScan);

		//Add it for activity finish
		extra = new Bundle();
		// The same Bundle and Intent carry the result for every path that calls setResult.
		intent = new Intent();

		isScanTextView = (TextView) findViewById(R.id.isScan);
		scannedChannelTextView = (TextView) findViewById(R.id.scannedChannel);

		stopBtn = (Button) findViewById(R.id.btn_stop);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		okBtn = (Button) findViewById(R.id.btn_ok);

		alt_bld = new AlertDialog.Builder(this);

		channelInfolist = (ListView) findViewById(R.id.list);

		// Shared by both handlers and cleared at the start of each routine.
		channelInfoArray = new ArrayList<MyChannelInfo>();
	}
	
	private void initMyComponentAction()
	{
		stopBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The scan stays paused while the dialog is open; each dialog choice either
				// resumes it or stops it.
				engine.pauseScan();
				//Show Alert Msg
                showAlertMsg(1);
            }

		});

		okBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// OK is shown only after a completed scan that found channels, so it returns 1
				// (keep channels).
				extra.putInt("data", 1);
				intent.putExtras(extra);
				setResult(RESULT_OK, intent);
				finish();

			}

		});


		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				engine.pauseScan();

				//Show Alert Msg
				showAlertMsg(2);
			}

		});

	}

	//Add For Back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SLogger.FUNCTION_START(TAG);

		// Calls the default handling first, and returns its result whatever branch runs below.
		boolean ret = super.onKeyDown(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//Back click after scanning is over
			if(okBtn.getVisibility() ==  View.VISIBLE){
				
				extra.putInt("data", 1);
				intent.putExtras(extra);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				engine.pauseScan();

				//Show Alert Msg
				showAlertMsg(2);
			}
		}

		SLogger.FUNCTION_RETURN(TAG, ret);

		return ret;
	}
	
	/** Create an option menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SLogger.FUNCTION_START(TAG);

		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Start again");
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Stop & apply");

		boolean ret = super.onCreateOptionsMenu(menu);

		SLogger.FUNCTION_RETURN(TAG, ret);

		return ret;
	}

	private void updateChannelList()
	{
		SLogger.FUNCTION_START(TAG);

		// Rebuilds the adapter over the whole array, then scrolls to the newest entry; callers
		// have just added at least one item, so the index is never negative.
		channelAdapter = new AutoScanChannelListAdapter(this, R.layout.auto_scan_channel_list_item, channelInfoArray);
		channelInfolist.setAdapter(channelAdapter);
		channelInfolist.setSelection(channelAdapter.getCount()-1);

		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * Show Alert Msg
	 * @param flag
	 * 1: Stop, 2: Cancel
	 */
	private void showAlertMsg(final int flag){
		SLogger.FUNCTION_START(TAG);

		SLogger.i(TAG, "showAlertMsg type, found - %d : %d", flag, found);

		// Stopping with nothing found offers a retry instead of the keep-channels prompt.
		// isJustDoneNAgain puts the no-channel dialog into its stop-then-rescan mode.
		if(flag == 1){

			if( found ==	0 )
			{
				isJustDoneNAgain	=	true;

				showNoChannelAlertMsg();

				SLogger.FUNCTION_RETURN(TAG);

				return;
			}
			else
			{
				alt_bld.setMessage(R.string.msg_cancel_channel_scan_go_current_scan);
			}

			alt_bld.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Makes the next scan-end event take the finish path with result 1.
					isJustDone = true;

					//Stop channelscan and keep the channels found so far.
					engine.stopScan(false);

					isStopScan = false;
					dialog.dismiss();
				}
			});

			alt_bld.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// used to dismiss dialog
					engine.resumeScan();
					
					dialog.dismiss();
				}
			});


			// Back in the dialog behaves like its cancel button: it resumes the scan and consumes
			// the key.
			alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret	=	false;

					if((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getAction() == KeyEvent.ACTION_DOWN)){

						engine.resumeScan();

						dialog.dismiss();

						ret	=	true;
					}

					return	ret;
				}
			});

		}		
		else if(flag == 2)
		{

			alt_bld.setMessage(R.string.msg_cancel_channel_scan_go_previous);


			alt_bld.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Makes the next scan-end event finish with result 0, because isStopScan is
					// true.
					isJustDone = true;

					//Cancel channelscan and go back to the previous channels.
					engine.stopScan(true);

					isStopScan = true;
					dialog.dismiss();
				}
			});

			alt_bld.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// used to dismiss dialog
					engine.resumeScan();
					dialog.dismiss();
				}
			});

			// Back here also resumes the scan rather than confirming the cancel.
			alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret	=	false;

					if((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getAction() == KeyEvent.ACTION_DOWN)){

						engine.resumeScan();

						dialog.dismiss();

						ret	=	true;
					}

					return	ret;
				}
			});
		}

		// Built from the builder state set in the chosen branch above; any other flag value reuses
		// whatever message and buttons the builder last held.
		alert = alt_bld.create();
		alert.setTitle(R.string.channel_scan);
		alert.show();

		SLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * No Channels Available : 1 Dialog
	 */
	private void showNoChannelAlertMsg(){
		SLogger.FUNCTION_START(TAG);

		// Reached in two ways: from a handler after a completed scan found nothing (no stop
		// pending), or from showAlertMsg after a stop with nothing found (isJustDoneNAgain true,
		// scan paused).
		alt_bld.setMessage(R.string.msg_no_channel_available);

		alt_bld.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				// Any scan started from this dialog keeps the existing storage instead of clearing
				// it.
				isClearStorage = false;

				SLogger.i(TAG, "isJustDoneNAgain Status - %b", isJustDoneNAgain);

				// The scan has already ended, so storage is rolled back and a new per-country scan
				// starts at once.
				if (isJustDoneNAgain == false) {

					engine.rollbackDataStorage(); //no channel found on the storage...


					doAutoScanRoutine();

					dialog.dismiss();

				} else { // Stopped with nothing found: stop now, rescan when the scan ends

					// The scan is only paused, so it is stopped here. The handler sees
					// isJustDoneNAgain on the resulting scan end and restarts doAutoScanRoutine.
					isJustDone = true;

					engine.stopScan(true);

					isStopScan = true;
					dialog.dismiss();
				}
			}
		});

		alt_bld.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				// If a stop is pending, the paused scan is stopped with a discard.
				// isJustDoneNAgain is cleared so that the scan-end handler finishes with result 0
				// instead of retrying. Otherwise the scan already ended, so storage is rolled back
				// and the activity finishes with result 0 directly.
				if( isJustDone || isJustDoneNAgain )
				{
					SLogger.i(TAG, "showNoChannelAlertMsg Cancel Btn Click");

					isJustDone = true;
					isJustDoneNAgain	=	false;

					//Finish channelscan scanning is fail.
					engine.stopScan(true);

					isStopScan = true;
					dialog.dismiss();
				}
				else
				{
					SLogger.i(TAG, "showNoChannelAlertMsg Cancel Btn Click - AlreadyStopped");

					engine.rollbackDataStorage();

					extra.putInt("data", 0);
					intent.putExtras(extra);
					setResult(RESULT_OK, intent);
					finish();

					dialog.dismiss();
				}
			}
		});


		alt_bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret	=	false;

				if((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)){

					// The back key mirrors the cancel button in both cases and always consumes the
					// key.
					if( isJustDone || isJustDoneNAgain )
					{
						SLogger.i(TAG, "showNoChannelAlertMsg back key Click");

						isJustDone	=	true;
						isJustDoneNAgain	=	false;

						ret	=	true;

						//Finish channelscan scanning is fail.
						engine.stopScan(true);

						isStopScan = true;
						dialog.dismiss();

					}
					else
					{
						SLogger.i(TAG, "showNoChannelAlertMsg Cancel Btn Click - AlreadyStopped");

						ret	=	true;

						engine.rollbackDataStorage();

						extra.putInt("data", 0);
						intent.putExtras(extra);
						setResult(RESULT_OK, intent);

						dialog.dismiss();

						finish();
					}
				}

				return	ret;
			}
		});

		alert = alt_bld.create();
		alert.setTitle(R.string.channel_scan);
		alert.show();

		SLogger.FUNCTION_RETURN(TAG);
	}

}
