/*
 * Runs the main broadcast screen for a host Activity, which forwards its lifecycle, key and
 * configuration callbacks here; the class ties BREngine, the shared DataManager and four fragment
 * cores together. Fragment cores post CoreMessage requests to handler_CoreMessage and the engine
 * posts tune, decoder, demux and writer events to handler_BREngingMessage; each runs the Parameter
 * pre and post hooks around a switch on msg.what. Tuning has two phases: a reserve method stores a
 * pending list index and stops a tuned engine, then the engine's TUNE message retunes or plays and
 * promotes pending to current. A one-second periodic handler refreshes EPG, recording progress and
 * file position, two ten-second handlers time out tuning and week-signal recording, and channel
 * indexes and orientation persist in SharedPreferences.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fenlavo.DecisionQuery;
import com.fenlavo.InstanceBowl;
import com.fenlavo.MessageHandler;
import com.fenlavo.NotifyEvent;
import com.fenlavo.ResourceFinder;
import com.fenlavo.SLogger;
import com.fenlavo.SafeCall;
import com.fenlavo.TouchBlockingLayout;
import com.fenlavo.Util;
import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.brengine.T1RecFileProperty;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.FileProgram;

import java.util.Date;

public class MainScreenActivityCore
{
	private static final String 						TAG = "T1Honeycomb.core";

	//	키값을 유니크하게 하기 위하여 패키지명을 사용하는게 관례
	private final static String SAVED_CURRENT_TV_CHANNEL_NO_KEY    = "com.fenlavo.T1Honeycomb.core.SAVED_TV_CHANNEL_NO_KEY";
	/**
	 * The current TV and radio indexes are always written together as a pair, while the last-used
	 * TV and radio indexes below are written on their own; all of them are list positions, with -1
	 * meaning none.
	 */
	private final static String SAVED_CURRENT_RADIO_CHANNEL_NO_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_RADIO_CHANNEL_NO_KEY";
	private final static String SAVED_LAST_TV_CHANNEL_NO_KEY       = "com.fenlavo.T1Honeycomb.core.SAVED_LAST_TV_CHANNEL_NO_KEY";
	private final static String SAVED_LAST_RADIO_CHANNEL_NO_KEY       = "com.fenlavo.T1Honeycomb.core.SAVED_LAST_RADIO_CHANNEL_NO_KEY";
	/**
	 * Holds one of the three SCREEN_ORIENTATION_* values below; loadScreenOrientationMode falls
	 * back to SCREEN_ORIENTATION_AUTO when the key is absent.
	 */
	private final static String SAVED_SCREEN_ORIENTATION_MODE_KEY = "com.fenlavo.T1Honeycomb.core.SAVED_ORIENTATION_KEY";

	/**
	 * RESULT_APP_* codes are compared with answers from Parameter.onQueryAppExit and
	 * RESULT_STOP_RECORD / RESULT_KEEP_RECORDING with answers from onQueryStopRecord, whether
	 * those answers arrive as a return value or later through a listener.
	 */
	public final static int 							RESULT_APP_EXIT = 10;			// use case : back key pressed
	public final static int 							RESULT_APP_KEEP_RUNNING = 11;
	public final static int 							RESULT_STOP_RECORD = 20;		// use case : change channel, change to file mode
	public final static int 							RESULT_KEEP_RECORDING = 21;
	/**
	 * These are ActivityInfo values, so the stored mode can be handed straight to
	 * setRequestedOrientation with no mapping.
	 */
	public final static int 							SCREEN_ORIENTATION_LANDSCAPE			= ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	public final static int 							SCREEN_ORIENTATION_PORTRAIT				= ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	public final static int 							SCREEN_ORIENTATION_AUTO					= ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

	/**
	 * Set only by applicationFinish; onDestroy reads it to decide whether to kill the process
	 * after the Activity finishes.
	 */
	private boolean								exitApplication = false;

	private int									screenOrientationMode;
	/**
	 * Kept alongside the engine selection so getAudioMode reports what setAudioMode last sent;
	 * starts at 0 until setAudioMode is called.
	 */
	private int									audioMode = 0;
	//		BREngine.SM_Main : on air, BREngine.SM_Sub : file
	private int									streamMode = BREngine.SM_Main;

	private boolean 								fileEditMode = false;
	private boolean								channelEditMode = false;
	private boolean									captionDisplaying = true;
	/**
	 * True between a successful start, resume or restart of file play and the matching pause, stop
	 * or finish; jumpToRecordedFilePlay uses it to decide whether it must pause before seeking.
	 */
	private boolean									filePlaying = false;
	/**
	 * Set on tune success and on audio or video start in SM_Main mode, cleared on stop, tune
	 * failure and tune timeout; the reserve methods skip a request for the channel already on air
	 * only while this is true.
	 */
	private boolean									onAirPlaying = false;
	/**
	 * Cleared at the start of each tune reserve and on decoder stop, set on decoder start; the
	 * periodic air handler needs it true before it re-enables the record button.
	 */
	private boolean 								AVStarted = false;
	/**
	 * Air time seen on the previous periodic tick, or 0 when none is known yet; decoder start
	 * enables the record button only when it is non-zero, and resumeOnAirPlay resets it to 0.
	 */
	private long 									lastAirTimeMilli = 0;
	/**
	 * Raised by PROGRAM_CHANGED or setChannelInfoUpdatedOn and consumed on the next periodic air
	 * tick, which reloads the channel list and clears all three update flags.
	 */
	private boolean 								channelInfoUpdated = false;
	public boolean 									epgUpdated = false;
	public boolean 									epgUpdatedAll = false;
	private boolean 								recording = false;
	/**
	 * Air time in milliseconds when the running recording began; the week-signal timeout reports
	 * the elapsed air time from this value.
	 */
	private long 									recordStartAt = 0;

	private boolean 								fullScreenMode = false;
	/**
	 * Gates NOTIFY_FULLSCREEN_TOGGLE; edit modes, file play requests and audio-only playback turn
	 * it off, and video start, TV tuning and leaving edit modes turn it back on.
	 */
	private boolean 								fullScreenToggleEnable = true;
	private boolean 								channelScanEnable = true;

	/**
	 * Pending indexes are the channel a tune is in flight for; while either is non-negative
	 * isUnderTuneWaiting is true and every new tune reserve is ignored until clearPendingChannels
	 * resets both to -1.
	 */
	private int 									pendingTVChannel	= -1;
	private int 									pendingRadioChannel = -1;
	private int 									currentTVChannel	= -1;
	private int 									currentRadioChannel = -1;
	private int 									lastTVChannel	= -1;
	private int 									lastRadioChannel    = -1;
	/**
	 * Holds a tune that was requested while recording and whose stop-record answer was deferred;
	 * onResultChannelTunning either resumes it or drops it.
	 */
	private int 									tunePausedTVChannel	= -1;
	private int 									tunePausedRadioChannel = -1;

	/**
	 * Both are assigned in onCreate by retriveEngineRelatedObjs, so any method that uses them
	 * requires onCreate to have run first.
	 */
	public DataManager 								dataManager;
	public BREngine 								engine;
	
	/**
	 * Fetched from InstanceBowl in onCreate; most methods dereference them directly, and only
	 * notifyDataUpdate checks them for null.
	 */
	private EpgListFragmentCore 					coreEpgListFragment;
	private IPlateFragmentCore 						coreIPlateFragment;
	private PlayerFragmentCore 						corePlayerFragment;
	private FunctionalTabFragmentCore 				coreTabListFragment;
	/**
	 * The program being written while recording is true; startRecord builds it and stopRecord
	 * either saves it to the record list or deletes its file.
	 */
	private FileProgram 							currentRecordProgram;

	private SharedPreferences						prefs;

	/**
	 * Child 0 shows the channel tab list and child 1 the EPG list; displayChannelList and
	 * displayEpgList switch between them.
	 */
	private ViewFlipper 							flip_ChannelAndEpg;
	private Fragment 								frag_IPlate;
	private Fragment 								frag_Player;
	private Fragment 								frag_ChannelList;
	private Fragment 								frag_EpgList;
	/**
	 * The full-screen shield starts blocking when a tune is reserved and stops when audio or video
	 * starts or the tune fails or times out; the left-side shield blocks only during channel and
	 * file edit modes.
	 */
	private TouchBlockingLayout 					layBLT_FullScreenShield;
	private TouchBlockingLayout 					layBLT_LeftSideShield;
	
	
	private Parameter 								param;

	/**
	 * Fires 10 s after postTuneTimeoutTimerStart unless decoder start or a failed TUNE message
	 * removed the message first. It must call updateChannelTuneSelection before
	 * clearPendingChannels, because the first reads the pending indexes that the second resets to
	 * -1.
	 */
	private Handler handler_TuneTimeout = new Handler()
	{
		public void handleMessage( Message msg )
		{
			SLogger.e(TAG, "#@#@#@#@#@#@#@#@#@# Tune timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");
			onAirPlaying = false;
			stopEngine();
			updateChannelTuneSelection();
			clearPendingChannels();
			corePlayerFragment.showWeekSignalNotification();
			coreIPlateFragment.setChannel( null, 0 );
			coreTabListFragment.notifyDataChangedAll();
			layBLT_FullScreenShield.stopBloking();
		}
	};

	/**
	 * Posted once when audio or video stops while recording and removed when either restarts, so
	 * recording stops only after 10 s without a decoder start; recording is checked again because
	 * the recording may have ended while the message was queued.
	 */
	private Handler handler_RecordWeekSignalTimeout = new Handler()
	{
		public void handleMessage( Message msg )
		{
			if( recording)
			{
				SLogger.e(TAG, "#@#@#@#@#@#@#@#@#@# Recording Week-Signal timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");
				// A recording under 10 s is reported as too short; otherwise how long it ran in
				// air-time milliseconds, measured from recordStartAt.
				if( !stopRecord()) { if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null); }
				else if( null != param.onRecordStoppedWeekSignal) param.onRecordStoppedWeekSignal.onEvent( dataManager.getAirTimeMilli() - recordStartAt);
			}
		}
	};
	
	/**
	 * When the pre-handler returns true the message is fully consumed: the switch, the
	 * post-handler and the FUNCTION_RETURN log are all skipped.
	 */
	private Handler handler_CoreMessage = new Handler()
	{
		public void handleMessage( Message msg ) 
		{
			SLogger.FUNCTION_START(TAG, "CoreMessage", msg);
			if (!SafeCall.handleMessage(param.coreMsgPreHandler, msg)) 
			{
				switch ( msg.what )
				{
				//		--------------------------------------------------------------------------------
				case CoreMessage.CHANNEL_TUNE_REQUEST:
				{
					//			TV = 0, RADIO = 1
					if( msg.arg1 == 0)
					{
						SLogger.i(TAG, "CHANNEL_TUNE_REQUEST - TV");
						//		TuneTV
						tuneTVChannelReserve( msg.arg2 );
					}
					else {
						SLogger.i(TAG, "CHANNEL_TUNE_REQUEST - RADIO");
						//		TuneRadio
						tuneRadioChannelReserve( msg.arg2 );
					}
				}
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANNEL_SWIPE_NEXT_TUNE_REQUEST:
				{
					SLogger.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST");
					// Swipe tuning works only in full-screen on-air playback; in any other state
					// the swipe is logged and dropped.
					if( fullScreenMode == false)
					{
						SLogger.i(TAG, "Swiped but not under fullscreen mode");
					}
					else if( streamMode != BREngine.SM_Main)
					{
						SLogger.i(TAG, "Swiped but not under on Air mode");
					}
					else {
						//			TV = 0, RADIO = 1
						if( msg.arg1 == 0)
						{
							SLogger.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST - TV");
							int		swipeChIdx;
							// Wraps forward: with 5 TV channels and currentTVChannel 4 the next
							// index is 0, with currentTVChannel 2 it is 3, and with no TV channel
							// current (-1) it becomes 0.
							if( currentTVChannel == dataManager.getChannelList().getTVListHandle().size() - 1)
							{
								//		최종 채널을 튜닝하는 중이면 다음 채널은 TV 채널 리스트의 첫채널로
								swipeChIdx = 0;
							}
							else swipeChIdx = currentTVChannel + 1;
							tuneTVChannelReserve( swipeChIdx );
						}
						else {
							SLogger.i(TAG, "CHANNEL_SWIPE_NEXT_TUNE_REQUEST - RADIO");
							int		swipeChIdx;
							if( currentRadioChannel == dataManager.getChannelList().getRadioListHandle().size() - 1)
							{
								//		최종 채널을 튜닝하는 중이면 다음 채널은 RADIO 채널 리스트의 첫채널로
								swipeChIdx = 0;
							}
							else swipeChIdx = currentRadioChannel + 1;
							tuneRadioChannelReserve( swipeChIdx );
						}
					}
				}
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST:
				{
					SLogger.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST");
					if( fullScreenMode == false)
					{
						SLogger.i(TAG, "Swiped but not under fullscreen mode");
					}
					else if( streamMode != BREngine.SM_Main)
					{
						SLogger.i(TAG, "Swiped but not under on Air mode");
					}
					else {
						//			TV = 0, RADIO = 1
						if( msg.arg1 == 0)
						{
							SLogger.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST - TV");
							int		swipeChIdx;
							// Wraps backward: with 5 TV channels and currentTVChannel 0 the
							// previous index is 4, and with currentTVChannel 3 it is 2.
							if( currentTVChannel == 0)
							{
								//		첫 채널을 튜닝하는 중이면 이전 채널은 TV 채널 리스트의 마지막 채널로
								swipeChIdx = dataManager.getChannelList().getTVListHandle().size() - 1;
							}
							else swipeChIdx = currentTVChannel - 1;
							tuneTVChannelReserve( swipeChIdx );
						}
						else {
							SLogger.i(TAG, "CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST - RADIO");
							int		swipeChIdx;
							if( currentRadioChannel == 0)
							{
								//		첫 채널을 튜닝하는 중이면 이전 채널은 RADIO 채널 리스트의 마지막 채널로
								swipeChIdx = dataManager.getChannelList().getRadioListHandle().size() - 1;
							}
							else swipeChIdx = currentRadioChannel - 1;
							tuneRadioChannelReserve( swipeChIdx );
						}
					}
				}
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.DISPLAY_EPG_DETAIL:
				{
					//			TV = 0, RADIO = 1
					if( msg.arg1 == 0)
					{
						SLogger.i(TAG, "DISPLAY_EPG_DETAIL - TV");
						// arg2 is a position in the TV or radio list; the EPG fragment is loaded
						// with that channel before the flipper swaps to it.
						coreEpgListFragment.displayChannel( dataManager.getChannelList().getTVListHandle().get(msg.arg2 ));
						//		SwapTo EPG list
						displayEpgList();
					}
					else {
						SLogger.i(TAG, "DISPLAY_EPG_DETAIL - RADIO");
						coreEpgListFragment.displayChannel( dataManager.getChannelList().getRadioListHandle().get(msg.arg2 ));
						//		SwapTo EPG list
						displayEpgList();
					}
				}
				break;
				//---------------------------------------------------------------------------------
				case CoreMessage.CLOSE_EPG_DETAIL:
					SLogger.i(TAG, "CLOSE_EPG_DETAIL");
					//		SwapTo Channel list
					displayChannelList();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANGE_ENGINE_MODE_AIR_TV:
					SLogger.i(TAG, "CHANGE_ENGINE_MODE_AIR_TV");
					changeModeOnAirTV();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANGE_ENGINE_MODE_AIR_RADIO:
					SLogger.i(TAG, "CHANGE_ENGINE_MODE_AIR_RADIO");
					changeModeOnAirRadio();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANGE_ENGINE_MODE_FILE:
					SLogger.i(TAG, "CHANGE_ENGINE_MODE_FILE");
					// queryStopRecord returns -1 when no query callback is set, which is handled
					// like an immediate stop; RESULT_KEEP_RECORDING returns to the TV tab, and any
					// other value means the answer comes later through onResultFilemodeChanging,
					// so nothing is done here.
					if( !recording)changeModeFile();
					else {
						switch( queryStopRecord( onResultFilemodeChanging ))
						{
						case -1:
						case RESULT_STOP_RECORD:
							stopRecord();
							changeModeFile();
							break;
						case RESULT_KEEP_RECORDING:
							coreTabListFragment.showTVChannelListTab();
							break;
						default:
							break;
						}
					}
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.DELETE_RECORDED_FILE:
					SLogger.i(TAG, "DELETE_RECORDED_FILE");
					// arg1 is a position in the record file list; the list is saved afterwards so
					// the deletion persists.
					deleteRecordedFile( dataManager.getRecordFileList().get(msg.arg1));
					dataManager.saveRecordFileList();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.PLAY_RECORDED_FILE:
					SLogger.i(TAG, "PLAY_RECORDED_FILE");
					// arg1 is a record list position; full-screen toggling stays off until
					// VIDEO_STARTED turns it back on.
					playRecordedFile( msg.arg1);
					dataManager.saveRecordFileList();
					fullScreenToggleEnable = false;
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.FILE_EDIT_DONE:
					SLogger.i(TAG, "FILE_EDIT_DONE");
					fileEditMode = false;
					fullScreenToggleEnable = true;
					channelScanEnable = true;
					// Record-file-only mode means the tab fragment returns to its file-only layout
					// instead of the normal tab list.
					if( !dataManager.isRecordFileOnlyMode() )coreTabListFragment.changeToTabListMode();
					else coreTabListFragment.changeToFileOnlyMode();

					stopLeftSideShiledBlocking();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.NOTIFY_FULLSCREEN_TOGGLE:
					SLogger.i(TAG, "NOTIFY_FULLSCREEN_TOGGLE");
					if( !fullScreenToggleEnable)SLogger.w(TAG, "Full Screen Toggle disabled. skip user request");
					else {
						// Flips the mode and lays out again for the orientation the device reports
						// now.
						fullScreenMode = !fullScreenMode;
						applyLayout();						
					}
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANNEL_EDIT_CANCEL:
					SLogger.i(TAG, "CHANNEL_EDIT_CANCEL");
					endChannelEditMode( false);
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.CHANNEL_EDIT_APPLY:
					SLogger.i(TAG, "CHANNEL_EDIT_APPLY");
					endChannelEditMode( true);
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.REC_START_REQUEST:
					SLogger.i(TAG, "REC_START_REQUEST");
					startRecord();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.REC_STOP_REQUEST:
					SLogger.i(TAG, "REC_STOP_REQUEST");
					// A false from stopRecord() means the file was under 10 s and was deleted.
					if( recording)
					{
						if( !stopRecord())
						{
							if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null);
						}
					}
				break;

				case CoreMessage.REPLAY_RECORDED_FILE:
					SLogger.i(TAG, "REPLAY_RECORDED_FILE");
					// Uses the FileProgram overload, so the selected file restarts even though the
					// int overload would ignore a request for the index already selected.
					playRecordedFile( dataManager.getRecordFileList().getSelected());
					dataManager.saveRecordFileList();
					fullScreenToggleEnable = false;
				break;
				
				case CoreMessage.PAUSE_RECORDED_FILE:
					SLogger.i(TAG, "PAUSE_RECORDED_FILE");
					pauseRecordedFilePlay();
					dataManager.saveRecordFileList();
				break;
				
				case CoreMessage.RESUME_RECORDED_FILE:
					SLogger.i(TAG, "RESUME_RECORDED_FILE");
					resumeRecordedFilePlay();
					dataManager.saveRecordFileList();
				break;
				
				case CoreMessage.JUMP_TO_RECORDED_FILE:
					SLogger.i(TAG, "JUMP_TO_RECORDED_FILE");
					// arg1 is the seek target in milliseconds; jumpToRecordedFilePlay converts it
					// to seconds and clamps it.
					jumpToRecordedFilePlay( msg.arg1 );
					dataManager.saveRecordFileList();
				break;
//				--------------------------------------------------------------------------------
				case CoreMessage.REFRESH_ALL_CHANNEL_EPG_INFO:
					SLogger.i(TAG, "REFRESH_ALL_CHANNEL_EPG_INFO");
					// Only raises the flag; the reload itself happens on the next 10 s EPG check
					// of the periodic air handler.
					epgUpdatedAll = true;
				break;
				//***********************************************
				default:
					SLogger.w(TAG, "Unknown CoreMessage %d", msg.what );
					//		Do nothing
					break;
				}

				SafeCall.handleMessage(param.coreMsgPostHandler, msg);
				SLogger.FUNCTION_RETURN(TAG);
			}
		}
	};
	
	/**
	 * Uses the same pre and post hook pattern as handler_CoreMessage, with the engine hooks from
	 * Parameter.
	 */
	private Handler handler_BREngingMessage = new Handler()
	{
		public void handleMessage( Message msg ) 
		{
			SLogger.FUNCTION_START( TAG, "BREngingMessage", msg );
			if( !SafeCall.handleMessage( param.engineMsgPreHandler, msg ) )
			{
				switch( msg.what )
				{
				case T1Message.Receiver.TUNE:
					SLogger.i( TAG, "BRENGINE - TUNE Message." );
					// arg1 1 means the tune succeeded; arg1 0 with arg2 0 is the stop notice that
					// follows the engine.stop issued by a tune reserve, so tuneChannel now tunes
					// the pending channel; arg2 1 is only logged, and any other arg2 is handled as
					// a failed tune.
					if( msg.arg1 == 1 )
					{
						SLogger.i( TAG, "tune success. ###### BRENGINE-PLAY() ######" );
						if( !engine.play() )
						{
							Toast.makeText( param.activity, "play failed", Toast.LENGTH_SHORT).show();
						}
						
						// The tune timeout keeps running here; only AUDIO_STARTED or VIDEO_STARTED
						// removes it, so a tuned channel that never starts decoding still times
						// out. Selection must be updated before the pending indexes are promoted
						// and saved.
						onAirPlaying = true;
						updateChannelTuneSelection();
						clearPendingChannels();
						saveCurrentChannel();
						saveLastTVChannel();
						saveLastRadioChannel();
						dataManager.clearAirTimeDiffObtainFlag();
						// Restarts the periodic tick that the tune reserve removed.
						postPeriodicTimerNextTick();
					}
					else if( msg.arg1 == 0 )
					{
						switch( msg.arg2 )
						{
						case 0:
							SLogger.i( TAG, "TUNE Message. Engine Stopped notified" );
							tuneChannel();
							break;
						case 1:
							SLogger.i( TAG, "TUNE Message. Re tune Failed" );
							break;
						default:
							onAirPlaying = false;
							updateChannelTuneSelection();
							clearPendingChannels();
							cancelTuneTimeoutTimer();
							corePlayerFragment.showWeekSignalNotification();
							coreIPlateFragment.setChannel( null, 0 );
							coreTabListFragment.notifyDataChangedAll();
							layBLT_FullScreenShield.stopBloking();
							break;
						}
					}
					// Runs after every TUNE message, so an audio-only current channel always
					// leaves full-screen toggling off.
					if( dataManager.getCurrentChannel().isAudioChannel())
					{
						fullScreenToggleEnable = false;
					}
					else {
						fullScreenToggleEnable = true;
					}
					break;

				case T1Message.Decoder.VIDEO_RES_CHANGED:
					SLogger.i( TAG, "BRENGINE - VIDEO_RES_CHANGED Message" );
					// The two message arguments are passed on as the new source size before the
					// video view is placed again.
					corePlayerFragment.setSrcSize( msg.arg1, msg.arg2 );
					corePlayerFragment.relocateVideoScreen();
					break;

				case T1Message.Decoder.AUDIO_STARTED:
					SLogger.i( TAG, "BRENGINE - AUDIO_STARTED Message" );
					// Decoder start ends both timeouts. In SM_Main mode the record button is
					// enabled here only when not recording and an air time has already been seen;
					// otherwise the periodic handler enables it once air time becomes valid.
					AVStarted = true;
					cancelTuneTimeoutTimer();
					cancelRecordWeekSignalTimeoutTimer();
					if( streamMode == BREngine.SM_Main)
					{
						onAirPlaying = true;
						if( !recording)
						{
							corePlayerFragment.clearNotification();
							if( lastAirTimeMilli != 0)
							{
								coreIPlateFragment.setEnabledRecordButton( true );
							}
						}
					}
					else if( streamMode == BREngine.SM_Sub)
					{		
						corePlayerFragment.setVisibileFileModeRadioIndicatorScreen( true );
					}
					// Audio-only playback has no picture, so full-screen toggling is turned off
					// while the touch shield is released.
					fullScreenToggleEnable = false;
					layBLT_FullScreenShield.stopBloking();
					break;
				case T1Message.Decoder.AUDIO_STOPPED:
					SLogger.i( TAG, "BRENGINE - AUDIO_STOPPED Message" );
					AVStarted = false;
					// In SM_Main mode a stop means lost signal and starts the week-signal timer if
					// recording; in SM_Sub mode it means the file ran to its end, so playback is
					// finished, saved and full-screen left.
					if( streamMode == BREngine.SM_Main)
					{
						onAirPlaying = false;
						coreIPlateFragment.setEnabledRecordButton( false );
						
						//		Start week-signal timer. recording stops when it expires
			            if( recording) postRecordWeekSignalTimeoutTimerStart();
					}
					else if( streamMode == BREngine.SM_Sub)
					{
						finishRecordedFilePlay();
						dataManager.saveRecordFileList();
						corePlayerFragment.setVisibileFileModeRadioIndicatorScreen( false );
						if( fullScreenMode )
						{
							
							fullScreenMode = false;
							applyLayout();						
						}
					}
					fullScreenToggleEnable = false;
					break;

				case T1Message.Decoder.VIDEO_STARTED:
					SLogger.i( TAG, "BRENGINE - VIDEO_STARTED Message" );
					AVStarted = true;
					cancelTuneTimeoutTimer();
					cancelRecordWeekSignalTimeoutTimer();
					if( streamMode == BREngine.SM_Main)
					{
						onAirPlaying = true;
						if( !recording)
						{
							corePlayerFragment.clearNotification();
							if( lastAirTimeMilli != 0)
							{
								coreIPlateFragment.setEnabledRecordButton( true );
							}
						}
					}
					else if( streamMode == BREngine.SM_Sub)
					{		
						corePlayerFragment.setVisibileFileModeVideoScreen( true );
					}
					fullScreenToggleEnable = true;
					layBLT_FullScreenShield.stopBloking();
					break;

				case T1Message.Decoder.VIDEO_STOPPED:
					SLogger.i( TAG, "BRENGINE - VIDEO_STOPPED Message" );
					// Mirrors AUDIO_STOPPED, except that full-screen toggling stays available for
					// on-air video and is turned off only after file playback ends.
					AVStarted = false;
					if( streamMode == BREngine.SM_Main)
					{
						onAirPlaying = false;
						coreIPlateFragment.setEnabledRecordButton( false );
						
						//		Start week-signal timer. recording stops when it expires
			            if( recording) postRecordWeekSignalTimeoutTimerStart();
						
						fullScreenToggleEnable = true;
					}
					else if( streamMode == BREngine.SM_Sub)
					{
						finishRecordedFilePlay();
						dataManager.saveRecordFileList();
						corePlayerFragment.setVisibileFileModeVideoScreen( false );
						if( fullScreenMode )
						{
							fullScreenMode = false;
							applyLayout();						
						}
						fullScreenToggleEnable = false;
					}
					break;
//				--------------------------------------------------------------------------------
				case T1Message.Demux.PROGRAM_CHANGED:
					SLogger.i( TAG, "BRENGINE - PROGRAM_CHANGED Message" );
						// Only flags the change; the periodic air handler reloads the channel list
						// on its next tick.
						channelInfoUpdated = true;
					break;
//				--------------------------------------------------------------------------------
				case T1Message.Demux.EIT_UPDATED:
					SLogger.i( TAG, "BRENGINE - EIT_UPDATED Message" );
					epgUpdated = true;
					break;
//				--------------------------------------------------------------------------------
				case T1Message.Writer.STORAGE_LACK:
					SLogger.i( TAG, "BRENGINE - STORAGE_LACK Message" );
					// A false result from stopRecord means the file was under 10 s and was
					// deleted, which is reported as a too-short failure instead of a normal
					// out-of-storage stop.
					if( streamMode == BREngine.SM_Main)
					{
						if( recording)
						{
							if( !stopRecord())
							{
								if (null != param.onRecordFailedOutOfStorageTooShort) param.onRecordFailedOutOfStorageTooShort.onEvent(null);
							}
							else {
								if (null != param.onRecordStoppedOutOfStorage) param.onRecordStoppedOutOfStorage.onEvent(null);
							}
						}
					}
					break;
//				--------------------------------------------------------------------------------
				case T1Message.Writer.FILE_TOO_LARGE:
					SLogger.i( TAG, "BRENGINE - FILE_TOO_LARGE Message" );
					if( streamMode == BREngine.SM_Main)
					{
						if( recording)
						{
							stopRecord();
							if (null != param.onRecordStoppedFilesizeOverrun) param.onRecordStoppedFilesizeOverrun.onEvent(null);
						}
					}
					break;
//				--------------------------------------------------------------------------------
				default:
					SLogger.w( TAG, "Unsupported Message %s", msg.toString() );
					break;
				}
				SafeCall.handleMessage( param.engineMsgPostHandler, msg );
				SLogger.FUNCTION_RETURN( TAG );
			}
		}
	};
	
	/**
	 * Each tick reschedules itself in the finally block even if handling throws, so the loop ends
	 * only when cleanupPeriodicTimerTick removes the queued message; postPeriodicTimerNextTick
	 * removes before posting, so at most one tick is queued.
	 */
	private Handler handler_PeriodicTimer = new Handler()
	{
		// Air-time deadlines for the next IPlate refresh and next EPG check; starting at 0 makes
		// both fire on the first tick with a valid air time.
		private long	nextIPlatePeriod = 0;
		private long	nextEpgCheckPeriod = 0;
		
		// Raised while air time reads 0 so that the record button is enabled exactly once after
		// air time becomes valid and decoding has started.
		private boolean	handleRecordButtonEnabling = false;

		public void handleMessage( Message msg )
		{
			try
			{
				if( streamMode == BREngine.SM_Main)
				{
					handleAirMode();
				}
				else {
					handleFileMode();
				}
			}
			finally {
				postPeriodicTimerNextTick();
			}
		}
		
		public void handleAirMode()
		{
			// Nothing is refreshed while channels are being edited, so the edited list is never
			// reloaded underneath the editor.
			if (!channelEditMode)
			{
				long	currentAirTime = dataManager.getAirTimeMilli();
				// An air time of 0 means none is known yet, so recording is not offered.
				if( currentAirTime == 0) 
				{
					handleRecordButtonEnabling = true;
					lastAirTimeMilli = currentAirTime;
					coreIPlateFragment.setEnabledRecordButton( false );
				}
				else {
					// Needs lastAirTimeMilli already non-zero, so the button enables on the second
					// valid tick: ticks reading 0, T1, T2 enable it at T2, not at T1.
					if( lastAirTimeMilli != 0 
						&& AVStarted == true
						&& handleRecordButtonEnabling)
					{
						coreIPlateFragment.setEnabledRecordButton( true );
						handleRecordButtonEnabling = false;
					}
					lastAirTimeMilli = currentAirTime;
					boolean	needUIUpdate = false;
					// A reloaded channel list also clears both EPG flags, since the reload
					// supersedes them and the UI update is forced anyway.
					if( channelInfoUpdated)
					{
						SLogger.i(TAG, "AIR_MODE Detect channelInfoUpdated" );
						if( !dataManager.retrieveChannelList())SLogger.w(TAG, "%s Retrieving channel list was failed");
						needUIUpdate = true;
						channelInfoUpdated = epgUpdated = epgUpdatedAll = false;
					}
					// EPG checks run at most every 10 s of air time: at air time 1,000,000 ms the
					// next check is due at 1,010,000 ms.
					if( nextEpgCheckPeriod <= currentAirTime)
					{
						SLogger.i(TAG, "AIR_MODE  Time to check Engine Message");
						nextEpgCheckPeriod = currentAirTime + 10000;

						// Reloading all channels covers the current channel too, so epgUpdated is
						// cleared here to skip the single-channel reload below.
						if( epgUpdatedAll)
						{
							SLogger.i(TAG, "AIR_MODE Detect epgUpdatedAll" );
							if( dataManager.retrieveEpgInfoAll() <= 0)
							{
								SLogger.w(TAG, "AIR_MODE Invalid airtime or no epg info" );
							}
							needUIUpdate = true;
							epgUpdatedAll = epgUpdated = false;
						}
						if( epgUpdated)
						{
							SLogger.i(TAG, "AIR_MODE Detect epgUpdate" );
							if( dataManager.retrieveCurrentChannelEpgInfo() <= 0)
							{
								SLogger.w(TAG, "AIR_MODE Invalid airtime or no epg info" );
							}
							needUIUpdate = true;
						}
						epgUpdated = false;
					}
					
					//			Update recording progress
					if( recording)
					{
						corePlayerFragment.updateRecordingStatus( currentAirTime );
					}

					// The IPlate refreshes every 10 s of air time or at once when data changed;
					// removing past programs also forces a full data notify.
					if(needUIUpdate || nextIPlatePeriod <= currentAirTime)
					{
						SLogger.i(TAG, "AIR_MODE  Time to update IPlate" );
						nextIPlatePeriod = currentAirTime + 10000;

						//			remove past programs
						if( dataManager.cleanUpPastProgram( currentAirTime) > 0) needUIUpdate = true;

						if( needUIUpdate) notifyDataUpdate();
						if( Constant.displayDetectedAirTime)
						{
							Date	currentAirTimeDate = new Date( currentAirTime);
							Toast.makeText( param.activity,
									"AIR_MODE Detected AirTime = " + currentAirTimeDate.toLocaleString(),
									Toast.LENGTH_SHORT ).show();
						}
						coreIPlateFragment.updateProgramProgress( currentAirTime );
					}
				}
			}
		}
		
		private void handleFileMode()
		{
			// The engine position is in seconds and is converted to milliseconds for the IPlate; a
			// position of 0 or less leaves the progress unchanged.
			long pos = engine.getPositionFilePlay();
			SLogger.i(TAG, "File Position %d", pos);
			if( 0 < pos) coreIPlateFragment.updateFileProgramProgress( pos * 1000);
		}
	};

	/**
	 * Receives a stop-record answer that arrived after the query returned; a stop answer ends any
	 * recording and switches to file mode, and any other answer returns to the tab of the channel
	 * type now playing.
	 */
	private DecisionQuery.OnResultListener onResultFilemodeChanging = new DecisionQuery.OnResultListener()
	{
		@Override
		public void onResult(int resCode)
		{
			SLogger.FUNCTION_CALL(TAG, "onResultFilemodeChanging %d", resCode);
			if( resCode == RESULT_STOP_RECORD)
			{
				if( recording)
				{
					if( !stopRecord()) if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null);
				}
				changeModeFile();				
			}
			else {
				//		녹화를 유지하므로 현재 채널 리스트 탭으로 되돌린다.
				if( isTVChannelCurrent())
				{
					coreTabListFragment.showTVChannelListTab();
				}
				else {
					coreTabListFragment.showRadioChannelListTab();
				}
			}
		}
	};

	/**
	 * Deferred answer to the query raised by a tune reserve during recording: a stop answer ends
	 * the recording and replays the held tune, and any other answer drops it.
	 */
	private DecisionQuery.OnResultListener onResultChannelTunning = new DecisionQuery.OnResultListener()
	{
		@Override
		public void onResult(int resCode)
		{
			SLogger.FUNCTION_CALL(TAG, "onResultChannelTunning %d", resCode);
			if( resCode == RESULT_STOP_RECORD)
			{
				if( recording)
				{
					if( !stopRecord()) if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null);
				}
				continueTuneChannelReserve();
			}
			else {
				//		녹화를 유지하므로 보류된 튜닝 예약을 클리어 한다.
				clearPauseTuneChannelReserve();
			}
		}
	};


	/**
	 * Filled by retrieveResourceId from resource names at runtime; every id stays 0 until then,
	 * and being static they are shared by all instances.
	 */
	private static class ResourceId
	{
		public	static	int					mainscreen = 0;
		public 	static	int 				flip_ChannelAndEpg = 0;
		public 	static	int 				frag_IPlate = 0;
		public 	static	int 				frag_Player = 0;
		public 	static	int 				frag_ChannelList = 0;
		public 	static	int 				frag_EpgList = 0;
		public 	static	int 				layBLT_FullScreenShield = 0;
		public 	static	int 				layBLT_LeftSideShield = 0;
	}

	/**
	 * Configuration from the host. The constructor checks only that param and activity are
	 * non-null; the query and notify callbacks are null-checked before use, while the layout
	 * coordinators are dereferenced directly by the apply*Layout methods.
	 */
	public static class Parameter
	{
		//		필수 설정. null일 경우 생성에서 Error exception 발생
							public Activity activity;
							/**
							 * Passed to DataManager.initializeChannelInfo on every onResume.
							 */
							public int channListStandard;
							public MessageHandler coreMsgPreHandler;
							public MessageHandler coreMsgPostHandler;
							public MessageHandler engineMsgPreHandler;
							public MessageHandler engineMsgPostHandler;

		//		필수 설정이나. null 가능.
		//			Decision Query Event
		//			NO	:	cancel operation
		//			YES	:	proceed operation and stop recording
							public DecisionQuery.AcquireQuery onQueryStopRecord;
							public DecisionQuery.AcquireQuery onQueryAppExit;



		//		옵션

		//		Notify Events
							public NotifyEvent onNeedMenuChange;
							public NotifyEvent onRecordStoppedWeekSignal;
							public NotifyEvent onRecordStoppedOutOfStorage;
							public NotifyEvent onRecordStoppedFilesizeOverrun;
							public NotifyEvent onRecordFailedTooShort;
		                    public NotifyEvent onRecordFailedWeekSignalTooShort;
							public NotifyEvent onRecordFailedOutOfStorage;
							public NotifyEvent onRecordFailedOutOfStorageTooShort;

		//		글자 변경을 통한 디버깅용
							public String debugFileLocation;

		//		화면 구성을 위한 Layout 매니저
							public LayoutCoordinator playerFragmentLandscapeSplitScreenLayout;
							public LayoutCoordinator playerFragmentLandscapeFullScreenLayout;
							public LayoutCoordinator playerFragmentPortraitSplitScreenLayout;
							public LayoutCoordinator playerFragmentPortraitFullScreenLayout;
							public LayoutCoordinator iPlateLandscapeSplitScreenLayout;
							public LayoutCoordinator iPlateLandscapeFullScreenLayout;
							public LayoutCoordinator iPlatePortraitSplitScreenLayout;
							public LayoutCoordinator iPlatePortraitFullScreenLayout;
							public LayoutCoordinator leftSideShieldLandscapeSplitScreenLayout;
							public LayoutCoordinator leftSideShieldPortraitSplitScreenLayout;
							public LayoutCoordinator rightSideLandscapeSplitScreenLayout;
							public LayoutCoordinator rightSideLandscapeFullScreenLayout;
							public LayoutCoordinator rightSidePortraitSplitScreenLayout;
							public LayoutCoordinator rightSidePortraitFullScreenLayout;
	}

	//	----------------------------------------------------------------------- construct
	public MainScreenActivityCore( Parameter param) throws Exception
	{
		SLogger.FUNCTION_START(TAG, param);
		// Failing here lets newInstance return null instead of an object with no activity.
		if( null == param ) throw new Exception("MainScreenActivityCore Constructor - param is null");
		if( null == param.activity ) throw new Exception("MainScreenActivityCore Constructor - pairActivity is null");
		this.param = param;
	}

	//	----------------------------------------------------------------------- getter setter
	public int getAudioMode()
	{
		return audioMode;
	}
	
	public int getStreamMode()
	{
		return streamMode;
	}
	
	public int getScreenOrientationMode()
	{
		return screenOrientationMode;
	}
	
	public boolean isCurrentlyRecording() 
	{
		return recording;
	}
	
	public boolean isChannelScanEnabled() 
	{
		return channelScanEnable;
	}

	private boolean isTVChannelCurrent()
	{
		return currentTVChannel != -1;
	}

	public boolean isCaptionDisplaying()
	{
		return captionDisplaying;
	}

	public void setChannelInfoUpdatedOn() {
		this.channelInfoUpdated = true;	
	}

	public void changeScreenOrientationMode( int screenOrientationMode )
	{
		// Applies and persists only when the mode actually changes, so repeating the current mode
		// writes nothing.
		if( this.screenOrientationMode != screenOrientationMode )
		{
			this.screenOrientationMode = screenOrientationMode;
			applyCurrentScreenOrientationMode();
			saveCurrentScreenOrientationMode();
		}
	}


	//	----------------------------------------------------------------------- orientation control
	private void		applyCurrentScreenOrientationMode()
	{
		// The stored mode is passed directly as the requested orientation.
		param.activity.setRequestedOrientation( screenOrientationMode );
	}

	private void		saveCurrentScreenOrientationMode()
	{
		SLogger.FUNCTION_START(TAG);
		SLogger.i( TAG, "Current Screen Orientation - %d", screenOrientationMode );
		//		상태 정보를 저장. 
		SharedPreferences.Editor edit = prefs.edit();   
		edit.putInt( SAVED_SCREEN_ORIENTATION_MODE_KEY, screenOrientationMode );  
		edit.apply();
		SLogger.FUNCTION_RETURN(TAG);
	}

	private void		loadScreenOrientationMode()
	{
		//		상태 정보를 로드. FULL_SENSOR 가 기본
		screenOrientationMode = prefs.getInt( SAVED_SCREEN_ORIENTATION_MODE_KEY, SCREEN_ORIENTATION_AUTO );
		switch( screenOrientationMode )
		{
		case SCREEN_ORIENTATION_LANDSCAPE:
		case SCREEN_ORIENTATION_PORTRAIT:
		case SCREEN_ORIENTATION_AUTO:
			// do nothing
			break;
			
		default:
			SLogger.w( TAG, "Unknown Screen Orientation value %d reset to FULL_SENSOR", screenOrientationMode );
			break;
		}
		SLogger.i( TAG, "loadCurrentScreenOrientationMode() loaded - %d", screenOrientationMode );
	}
		
	//	----------------------------------------------------------------------- Factory Construct
	public static MainScreenActivityCore newInstance( Parameter param)
	{
		SLogger.FUNCTION_START(TAG, param);
		MainScreenActivityCore	res = null;

		try 
		{
			res = new MainScreenActivityCore(param);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			SLogger.e(TAG, "Class init error");
		} 

		SLogger.FUNCTION_RETURN(TAG, res);
		return res;
	}

	//	----------------------------------------------------------------------- public API
	public boolean		engineHasValidChannelToPlay()
	{
		return dataManager.channelList.size() > 0;
	}

	public void setAudioMode( int mode )
	{
		// The mode is stored first and then sent to the engine with a null second argument.
		audioMode = mode;
		engine.selectAudio(mode, null);
	}

	public void setCaptionDisplay( boolean display )
	{
		captionDisplaying = display;
		corePlayerFragment.setCaptionVisibility( display );
	}
	
	private void startLeftSideShiledBlocking()
	{
		if( layBLT_LeftSideShield != null) layBLT_LeftSideShield.startBloking();
	}
	
	private void stopLeftSideShiledBlocking()
	{
		if( layBLT_LeftSideShield != null) layBLT_LeftSideShield.stopBloking();
	}
	
	private void notifyNeedMenuChangeEvent()
	{
		if (null != param.onNeedMenuChange) param.onNeedMenuChange.onEvent(null);
	}
	
	public void beginChannelEditMode()
	{
		// Editing starts only once and only in on-air mode; it locks full-screen toggling and
		// channel scan, shields the left side and asks the host to change its menu.
		if( !channelEditMode)
		{
			if( streamMode == BREngine.SM_Main)
			{
				//			채널 객체 백업및 select -> hide, displayorder전환 준비
				dataManager.channelList.beginFilterEditMode();

				coreTabListFragment.changeToChannelEditMode();
				channelEditMode = true;
				fullScreenToggleEnable = false;
				channelScanEnable = false;
				
				startLeftSideShiledBlocking();
				notifyNeedMenuChangeEvent();				
			}
		}
	}

	/**
	 * After an applied edit the list order or visibility may have changed, so indexes are
	 * recomputed from the channel object. If the current channel became hidden, the first channel
	 * of its type is tuned. Otherwise, if a TV channel moved from position 3 to 1,
	 * currentTVChannel and lastTVChannel become 1 and the radio pair resets to current -1 and last
	 * 0.
	 */
	private void updateCurrentAirPlayingStatus()
	{
		Channel		curCh = dataManager.getCurrentChannel();
		if( curCh.isHidden())
		{
			//		current 채널이 hidden상태로 된 경우. 이경우는 첫 채널로 튜닝 예약.
			if( !curCh.isAudioChannel())
			{
				tuneTVChannelReserve( 0);
			}
			else {
				tuneRadioChannelReserve( 0);
			}
		}
		else {
			if( !curCh.isAudioChannel())
			{
				//		current 채널이 tv channel
				currentTVChannel	= dataManager.getChannelList().getTVListHandle().indexOf( curCh);
				lastTVChannel		= currentTVChannel;
				//		cleanup Radio infos
				currentRadioChannel	= -1;
				lastRadioChannel	= 0;
			}
			else {
				//		current 채널이 radio channel
				currentRadioChannel	= dataManager.getChannelList().getRadioListHandle().indexOf( curCh);
				lastRadioChannel	= currentRadioChannel;
				//		cleanup TV infos
				currentTVChannel	= -1;
				lastTVChannel		= 0;
			}
			saveCurrentChannel();
			saveLastTVChannel();
			saveLastRadioChannel();
		}
	}
	
	public void endChannelEditMode( boolean apply )
	{
		if( channelEditMode)
		{
			if( streamMode == BREngine.SM_Main)
			{
				// Applying commits the filter edit, pushes the list to the engine and fixes the
				// current indexes; cancelling restores the backed-up list.
				if( apply)
				{
					dataManager.channelList.endFilterEditMode( true);
					//		apply 시점이 되면 current address 변경이 필요하면 설정한다
					dataManager.saveChannelListToEngine();
					updateCurrentAirPlayingStatus();
				}
				else {
					dataManager.channelList.endFilterEditMode( false);
				}
				coreTabListFragment.changeToTabListMode();
				channelEditMode = false;
				fullScreenToggleEnable = true;
				channelScanEnable = true;
				
				stopLeftSideShiledBlocking();
				//		No need to send MENU-CHANGE notification.
				//		mode untoggle need menu change, but mode untoggle notification return menu change auto
			}
		}
	}

	public void fileEditModeOn() 
	{
		// Only file mode allows file editing; FILE_EDIT_DONE undoes these flags and the left-side
		// shield.
		if( !fileEditMode)
		{
			if( streamMode == BREngine.SM_Sub)
			{
				fileEditMode = true;
				fullScreenToggleEnable = false;
				channelScanEnable = false;
				coreTabListFragment.changeToFileEditMode();

				startLeftSideShiledBlocking();
				//		No need to send MENU-CHANGE notification.
				//		mode untoggle need menu change, but mode untoggle notification return menu change auto
			}
		}
	}

	//	----------------------------------------------------------------------- private/local Implementation
	
	private void displayChannelList() 
	{
		// The visible fragment is hidden before the flipper moves, then the newly shown fragment
		// is told to show itself.
		coreEpgListFragment.hide();
		flip_ChannelAndEpg.setDisplayedChild(0);
		coreTabListFragment.show();
	}

	private void displayEpgList() 
	{
		coreTabListFragment.hide();
		flip_ChannelAndEpg.setDisplayedChild(1);
		coreEpgListFragment.show();		
	}

	private void		postTuneTimeoutTimerStart()
	{
		// Removing first makes each call restart the 10 s window instead of queueing a second
		// timeout.
		handler_TuneTimeout.removeMessages(0);
		handler_TuneTimeout.sendEmptyMessageDelayed(0, 10000);
	}


	private void		cancelTuneTimeoutTimer()
	{
		handler_TuneTimeout.removeMessages(0);
	}

	private void		postRecordWeekSignalTimeoutTimerStart()
	{
		//			튜닝과 다르게 재시작되지 않으므로 한번만 등록 되어야 한다.
		if( !handler_RecordWeekSignalTimeout.hasMessages(0)) handler_RecordWeekSignalTimeout.sendEmptyMessageDelayed(0, 10000);
	}

	
	private void 		cancelRecordWeekSignalTimeoutTimer()
	{
		handler_RecordWeekSignalTimeout.removeMessages(0);
	}
	
	private void changeModeOnAirTV()
	{
		// Only acts when coming from file mode: the file position is saved, the file selection
		// cleared and the engine switched before the last TV channel is tuned.
		if( streamMode != BREngine.SM_Main)
		{
			stopCurrentRecordedFilePlay();
			dataManager.getRecordFileList().clearSelected();
			changeEngineMode( BREngine.SM_Main);
			coreIPlateFragment.changeToAirPlayMode();
			resumeLastTVOnAirPlay();			
		}
	}

	private void changeModeOnAirRadio()
	{
		// Same sequence as changeModeOnAirTV, ending by tuning the last radio channel.
		if( streamMode != BREngine.SM_Main)
		{
			stopCurrentRecordedFilePlay();
			dataManager.getRecordFileList().clearSelected();
			changeEngineMode( BREngine.SM_Main);
			coreIPlateFragment.changeToAirPlayMode();
			resumeLastRadioOnAirPlay();			
		}
	}

	private void changeModeFile()
	{
		// The periodic tick is removed before switching, since it would otherwise keep running in
		// file mode with no file playing; starting a file play posts it again.
		if( streamMode != BREngine.SM_Sub)
		{
			cleanupPeriodicTimerTick();
			dataManager.getRecordFileList().clearSelected();
			//				file play 를 마쳤으므로 tab fragment 로의 현재 시점에서의 갱신
			coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();
	
			changeEngineMode( BREngine.SM_Sub);
			corePlayerFragment.changeToFileMode();
			coreIPlateFragment.changeToFielPlayMode();						
		}
	}

	//	----------------------------------------------------------------------- Channel infos
	private void 		initSharedPreferences()
	{
        // Preferences private to this Activity; every save and load method needs this set, so it
        // is initialised early in onCreate.
        prefs = param.activity.getPreferences(Activity.MODE_PRIVATE);
	}

	public void		cleanupCurrentChannelSaving()
	{
		//		channel이 없는 상태에서 현재 설정된 정보가 있다면 다음번 on air playing에서 current address 지정에 문제가 있으므로 current address를 0으로 변경해 둠.
		//		Radio 인 경우 문제의 소지가 있으나 TV 만 사용하는 경우가 대다수 이므로 일단 진행
		SLogger.i( TAG, "cleanupCurrentChannelSaving() TV:%d, Radio:%d will be saved", currentTVChannel, currentRadioChannel );

		// Resets to TV position 0 with no radio channel and saves that pair at once.
		currentTVChannel	= 0;
		currentRadioChannel	= -1;
		
		saveCurrentChannel();
	}

	private void			saveCurrentChannel()
	{
		SLogger.FUNCTION_START( TAG );
		SLogger.i( TAG, "Current Channel - TV:%d, Radio:%d", currentTVChannel, currentRadioChannel);
		//		상태 정보를 저장. 
		SharedPreferences.Editor edit = prefs.edit();   
		edit.putInt(SAVED_CURRENT_TV_CHANNEL_NO_KEY, currentTVChannel );
		edit.putInt(SAVED_CURRENT_RADIO_CHANNEL_NO_KEY, currentRadioChannel );
		edit.apply();
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Writes -1 for both; on the next loadCurrentChannel that pair becomes TV 0, radio -1.
	 */
	public void			clearSavedCurrentChannel()
	{
		SLogger.FUNCTION_START( TAG );
		currentTVChannel	= -1;
		currentRadioChannel	= -1;
		//		상태 정보를 저장. 
		SharedPreferences.Editor edit = prefs.edit();   
		edit.putInt(SAVED_CURRENT_TV_CHANNEL_NO_KEY, currentTVChannel );
		edit.putInt(SAVED_CURRENT_RADIO_CHANNEL_NO_KEY, currentRadioChannel );
		edit.apply();
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Normalises so at most one index is non-negative, TV winning: saved TV 3 and radio 2 load as
	 * TV 3 and radio -1, TV -1 and radio 2 stay as they are, and both -1 become TV 0.
	 */
	private void 			loadCurrentChannel()
	{
		currentTVChannel	= prefs.getInt(SAVED_CURRENT_TV_CHANNEL_NO_KEY, -1 );
		currentRadioChannel	= prefs.getInt(SAVED_CURRENT_RADIO_CHANNEL_NO_KEY, -1 );
		if( currentTVChannel < 0)
		{
			if( currentRadioChannel < 0)
			{
				//		Do TV Tuning when both are invalid number
				currentTVChannel = 0;
			}
		}
		else {
			currentRadioChannel = -1;
		}
		SLogger.i( TAG, "loadCurrentChannel() loaded - TV:%d, Radio:%d", currentTVChannel, currentRadioChannel );
	}
	
	private void			saveLastTVChannel()
	{
		SLogger.FUNCTION_START( TAG );
		SLogger.i( TAG, "saveLastTVChannel - %d", lastTVChannel);
		//		상태 정보를 저장. 
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(SAVED_LAST_TV_CHANNEL_NO_KEY, lastTVChannel );
		edit.apply();
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Clamps against the current TV list, so DataManager must be initialised first: an empty list
	 * gives -1, and a saved 6 with 4 channels gives 0.
	 */
	private void			loadLastTVChannel()
	{
		lastTVChannel	= prefs.getInt(SAVED_LAST_TV_CHANNEL_NO_KEY, 0 );
		int listSize = dataManager.getChannelList().getTVListHandle().size();
		if( listSize == 0 ) lastTVChannel = -1;
		else if( listSize <= lastTVChannel ) lastTVChannel = 0;
		SLogger.i( TAG, "loadLastTVChannel - %d", lastTVChannel );
	}

	private void			saveLastRadioChannel()
	{
		SLogger.FUNCTION_START( TAG );
		SLogger.i( TAG, "saveLastRadioChannel - %d", lastRadioChannel);
		//		상태 정보를 저장. 
		SharedPreferences.Editor edit = prefs.edit();   
		edit.putInt(SAVED_LAST_RADIO_CHANNEL_NO_KEY, lastRadioChannel );
		edit.apply();
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Same clamping as loadLastTVChannel, applied to the radio list.
	 */
	private void			loadLastRadioChannel()
	{
		lastRadioChannel	= prefs.getInt(SAVED_LAST_RADIO_CHANNEL_NO_KEY, 0 );
		int listSize = dataManager.getChannelList().getRadioListHandle().size();
		if( listSize == 0 ) lastRadioChannel = -1;
		else if( listSize <= lastRadioChannel ) lastRadioChannel = 0;
		SLogger.i( TAG, "loadLastRadioChannel - %d", lastRadioChannel );
	}
	
	/**
	 * Used after a failed start so that no half-built program or start time is left behind.
	 */
	private void			clearRecordVariables()
	{
		recordStartAt		= 0;
		currentRecordProgram= null;
		recording			= false;
	}

	//	----------------------------------------------------------------------- recording
	private void			startRecord()
	{
		// The start time comes from the DataManager air time and names the new program. If
		// prepareRecord fails and the engine's last error code is 29, the out-of-storage failure
		// event fires; either failure path resets the record fields, and recording becomes true
		// only after every step succeeds.
		recordStartAt = dataManager.getAirTimeMilli();
		currentRecordProgram = dataManager.buildNewFileProgram( recordStartAt );
		if( !engine.prepareRecord( dataManager.composeRecordingFilePrepareString(currentRecordProgram) ) )
		{
			SLogger.e(  TAG, "Prepare record failed"  );
			//		Check out of space error
			T1Error	err = new T1Error();
			if( engine.getLastError( err ))
			{
				if( err.errorCode == 29)
				{
					if (null != param.onRecordFailedOutOfStorage) param.onRecordFailedOutOfStorage.onEvent(null);
				}
			}
			clearRecordVariables();
		}
		else if( !engine.startRecord() )
		{
			SLogger.e(  TAG, "Start record failed"  );
			clearRecordVariables();
		}
		else {
			corePlayerFragment.clearRecordingStatus();
			corePlayerFragment.setRecordingStartAirTime( recordStartAt );
			corePlayerFragment.showRecordingStatus();
			coreIPlateFragment.changeToAirRecMode();
			recording = true;
		}
	}

	/**
	 * Dereferences currentRecordProgram, so every caller here checks recording first. The engine
	 * reports duration in seconds: 9 deletes the file and returns false, while 125 stores 125000
	 * ms and puts the program first in the list. The UI, the list save and the record fields are
	 * reset on both paths.
	 */
	public boolean		stopRecord()
	{
		engine.stopRecord();
		T1RecFileProperty	prop = new T1RecFileProperty();
		engine.getFileProperty( dataManager.composeRecordingFilePlayString(currentRecordProgram), prop);
		boolean res;
		//		10초 미만 녹화 파일은 삭제
		if( prop.duration < 10L)
		{
			res = false;
			dataManager.deleteRecordedFile(currentRecordProgram);
			currentRecordProgram = null;
		}
		else {
			res = true;
			currentRecordProgram.setRecordDurationMilli(prop.duration * 1000);
			dataManager.getRecordFileList().addToFirst(currentRecordProgram);
		}

		corePlayerFragment.hideRecordingStatus();
		corePlayerFragment.clearRecordingStatus();
		coreIPlateFragment.changeToAirPlayMode();
		
		dataManager.saveRecordFileList();

		currentRecordProgram = null;
		recording			= false;
		
		return res;
	}
	
	//	----------------------------------------------------------------------- file control
	private void			playRecordedFile( int selectedIdx )
	{
		// A request for the index already selected is only logged; otherwise the current file is
		// stopped, saving its position, before the new one starts.
		if( dataManager.getRecordFileList().getSelectedIdx() == selectedIdx )
		{
			SLogger.w( TAG, "Accquire file play but same index. %d", selectedIdx );
		}
		else {
			stopCurrentRecordedFilePlay();
			playRecordedFile( dataManager.getRecordFileList().get(selectedIdx ));
		}
	}
	/**
	 * Prepare, optional seek and start must all succeed; any failure returns before flags,
	 * selection or the periodic tick are touched.
	 */
	private void			playRecordedFile( FileProgram program )
	{
		SLogger.FUNCTION_START( TAG, program );
		SLogger.i( TAG, "File to Play : %s", dataManager.composeRecordingFilePlayString(program) );
		if( !engine.prepareFilePlay( dataManager.composeRecordingFilePlayString(program) ))
		{
			SLogger.e(  TAG, "prepare file-play failed"  );
			return;
		}
		
		//		move play position if has valid last position
		long	pos, dur;
		// Resumes from the saved position, converted to seconds and held 10 s before the end: last
		// 95000 ms of a 100000 ms file gives 95 against 100, and since 95 is past 90 the seek goes
		// to 90.
		pos = program.getLastPlayPosition();
		if( 0 < pos)
		{
			SLogger.i( TAG, "File's last pos %d", pos );
			dur = program.getRecordDurationMilli();
			if( 0 < dur)
			{
				//		ms 단위를 sec 단위로 바꿈
				pos /= 1000;
				dur /= 1000;
				//		workaround. shift 10 seconds back from actually last
				if( dur - 10 < pos ) pos = dur - 10;
				SLogger.i( TAG, "File's dur is vaild. p%d, d%d", pos, dur );
				if( !engine.setPositionFilePlay( pos))
				{
					SLogger.e(  TAG, "move file position failed"  );
					return;
				}
			}
		}
		
		if( !engine.startFilePlay())
		{
			SLogger.e(  TAG, "start file-play failed"  );
			return;
		}

		// The periodic tick is posted again so handleFileMode can report progress.
		filePlaying = true;
		program.setSelected(true);
		program.setPlaying(true);
		program.setWatched(true);
		coreIPlateFragment.setFileProgramStart( program );
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();
		postPeriodicTimerNextTick();

		SLogger.i( TAG, "file-play initiated"  );
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Uses the selected program without a null check, so a file must be selected; the periodic
	 * tick is removed so progress stops while paused.
	 */
	private void			pauseRecordedFilePlay()
	{
		SLogger.FUNCTION_START( TAG );
		if( !engine.pauseFilePlay())
		{
			SLogger.e(  TAG, "file-pause failed"  );
			return;
		}
		filePlaying = false;
		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		pgm.setPaused(true);
		pgm.setPlaying(false);
		coreIPlateFragment.notifyFilePaused();
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

		corePlayerFragment.showPausedNotifyMark();
		cleanupPeriodicTimerTick();
		SLogger.i( TAG, "file-play paused"  );
		SLogger.FUNCTION_RETURN( TAG );
	}

	/**
	 * Posts the periodic tick again so progress updates resume.
	 */
	private void			resumeRecordedFilePlay()
	{
		SLogger.FUNCTION_START( TAG );
		if( !engine.resumeFilePlay())
		{
			SLogger.e(  TAG, "file-resume failed"  );
			return;
		}
		filePlaying = true;
		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		pgm.setPaused(false);
		pgm.setPlaying(true);
		coreIPlateFragment.notifyFilePlayStart();
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

		postPeriodicTimerNextTick();
		SLogger.i( TAG, "file-play resumed"  );
		SLogger.FUNCTION_RETURN( TAG );
	}
	
	/**
	 * A playing file is paused before seeking, and a file that is neither playing nor paused has
	 * finished, so the seek is ignored. With a known duration the target is clamped like a resume:
	 * 50000 ms into a 40000 ms file gives 50 against 40, so the seek goes to 30. With no duration
	 * the value is passed unchanged.
	 */
	private void			jumpToRecordedFilePlay( int pos )
	{
		SLogger.FUNCTION_START( TAG, pos );
		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		if( null == pgm)
		{
			SLogger.e(  TAG, "fail to get current file"  );
			return;			
		}
		
		if( filePlaying)
		{
			if( !engine.pauseFilePlay()) 
			{
				SLogger.e(  TAG, "file-pause failed"  );
				return;
			}
		}
		else {
			if( !pgm.isPaused())
			{
				SLogger.w(  TAG, "User request seek. but play finished. ignore"  );
				return;
			}
		}
		
		long posToJump = pos;
		long dur = pgm.getRecordDurationMilli();
		if( 0 < dur)
		{
			//		ms 단위를 sec 단위로 바꿈
			posToJump /= 1000;
			dur /= 1000;
			//		workaround. shift 10 seconds back from actually last
			if( dur - 10 < posToJump ) posToJump = dur - 10;
			SLogger.i( TAG, "File's dur is vaild. p%d, d%d", posToJump, dur );
			if( !engine.setPositionFilePlay( posToJump))
			{
				SLogger.e(  TAG, "move file position failed"  );
				return;
			}
		}
		
		if( !engine.restartFilePlay())
		{
			SLogger.e(  TAG, "file-restart failed"  );
			return;
		}
		
		filePlaying = true;
		pgm.setPaused(false);
		pgm.setPlaying(true);
		coreIPlateFragment.notifyFilePlayStart();
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

		postPeriodicTimerNextTick();
		SLogger.FUNCTION_RETURN( TAG );
	}


	/**
	 * Does nothing when no file is selected; the position, read in seconds and stored in
	 * milliseconds, is saved only for a playing or paused file, and a failed stop leaves every
	 * flag unchanged.
	 */
	private void			stopCurrentRecordedFilePlay()
	{
		SLogger.FUNCTION_START( TAG );
		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		if( pgm != null)
		{
			if( pgm.isPlaying() || pgm.isPaused()) pgm.setLastPlayPosition( engine.getPositionFilePlay() * 1000);
			if( !engine.stopFilePlay()) 
			{
				SLogger.e(  TAG, "file-stop failed"  );
				return;
			}
			filePlaying = false;
			pgm.setPlaying(false);
			pgm.setPaused(false);
			coreIPlateFragment.notifyFileStopped();
			coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();

			cleanupPeriodicTimerTick();
			SLogger.i( TAG, "file-play stopped"  );
			SLogger.FUNCTION_RETURN( TAG );			
		}
	}
	
	/**
	 * Called when decoding stops at the end of a file: the saved position resets to 0 so the next
	 * play starts from the beginning, and the program is marked fully watched.
	 */
	private void			finishRecordedFilePlay()
	{
		SLogger.FUNCTION_START( TAG );
		if( !engine.stopFilePlay()) 
		{
			SLogger.e(  TAG, "stop-file failed"  );
			return;
		}
		filePlaying = false;
		FileProgram pgm = dataManager.getRecordFileList().getSelected();
		pgm.setLastPlayPosition(0);
		pgm.setPaused(false);
		pgm.setPlaying(false);
		pgm.setWatched(true);
		pgm.setWatchCompleted(true);
		coreIPlateFragment.notifyFileStopped();
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();
			
		cleanupPeriodicTimerTick();
		SLogger.i( TAG, "play resumed"  );
		SLogger.FUNCTION_RETURN( TAG );			
	}
	//	----------------------------------------------------------------------- delete
	private void			deleteRecordedFile( FileProgram program )
	{
		SLogger.FUNCTION_START( TAG, program );
		SLogger.i( TAG, "Delete file : %s", program.getFilename() );
		
		if( program.isSelected())
		{
			stopCurrentRecordedFilePlay();
			corePlayerFragment.setVisibileFileModeVideoScreen( false );
			coreIPlateFragment.setFileProgramStart( null);
		}

		dataManager.deleteRecordedFile( program );
		
		coreTabListFragment.getFileListAdapterCore().notifyDataSetChanged();
		SLogger.i( TAG, "Delete done"  );
		SLogger.FUNCTION_RETURN( TAG );
		
	}


	private void		postPeriodicTimerNextTick()
	{
		// Removing before posting keeps at most one tick queued and restarts the 1 s delay.
		handler_PeriodicTimer.removeMessages(0);
		handler_PeriodicTimer.sendEmptyMessageDelayed(0, 1000);
	}

	private void		cleanupPeriodicTimerTick()
	{
		handler_PeriodicTimer.removeMessages(0);
	}

	//	----------------------------------------------------------------------- Layout coordination
	private void applyLandscapeLayout()
	{
		SLogger.FUNCTION_CALL( TAG );
		
		// Split mode shows the action bar and lays out player, IPlate, left shield and tab area;
		// full-screen hides the action bar and leaves the left shield alone.
		if( !fullScreenMode )
		{
			//			안내바 드러냄
			param.activity.getActionBar().show();
			//			player 
			param.playerFragmentLandscapeSplitScreenLayout.ApplyLayout( frag_Player.getView() );
			//			IPlate
			param.iPlateLandscapeSplitScreenLayout.ApplyLayout(frag_IPlate.getView());
			//			LeftSide
			param.leftSideShieldLandscapeSplitScreenLayout.ApplyLayout(layBLT_LeftSideShield);
			//			Tab List
			param.rightSideLandscapeSplitScreenLayout.ApplyLayout(flip_ChannelAndEpg);
		}
		else {
			//			안내바 감춤
			param.activity.getActionBar().hide();
			//			player 
			param.playerFragmentLandscapeFullScreenLayout.ApplyLayout( frag_Player.getView() );
			//			IPlate
			param.iPlateLandscapeFullScreenLayout.ApplyLayout(frag_IPlate.getView());
			//			Tab List
			param.rightSideLandscapeFullScreenLayout.ApplyLayout(flip_ChannelAndEpg);
		}
		//		engine 은 full Screen 인지 아닌지에 상관없이 상시 지원 필요
		corePlayerFragment.shrinkVideoScreen();
	}
	
	private void	applyPortraitLayout()
	{
		SLogger.FUNCTION_CALL( TAG );
		
		// Portrait counterpart of applyLandscapeLayout, using the four portrait coordinator pairs
		// from Parameter.
		if( !fullScreenMode)
		{
			//			안내바 드러냄
			param.activity.getActionBar().show();

			//			player 
			param.playerFragmentPortraitSplitScreenLayout.ApplyLayout( frag_Player.getView() );
			//			IPlate
			param.iPlatePortraitSplitScreenLayout.ApplyLayout(frag_IPlate.getView());
			//			LeftSide
			param.leftSideShieldPortraitSplitScreenLayout.ApplyLayout(layBLT_LeftSideShield);
			//			Tab List
			param.rightSidePortraitSplitScreenLayout.ApplyLayout(flip_ChannelAndEpg);
		}
		else {
			//			안내바 감춤
			param.activity.getActionBar().hide();

			//			player 
			param.playerFragmentPortraitFullScreenLayout.ApplyLayout( frag_Player.getView() );
			//			IPlate
			param.iPlatePortraitFullScreenLayout.ApplyLayout(frag_IPlate.getView());
			//			Tab List
			param.rightSidePortraitFullScreenLayout.ApplyLayout(flip_ChannelAndEpg);
		}
		//		engine 은 full Screen 인지 아닌지에 상관없이 상시 지원 필요
		corePlayerFragment.shrinkVideoScreen();
	}
					
	public void	applyLayout()
	{
		SLogger.FUNCTION_CALL( TAG );
		
		// Chooses by the display rotation, whereas onConfigurationChanged chooses by the new
		// configuration's orientation value.
		if( isDeviceUnderLandscapeMode()) 
		{
			applyLandscapeLayout();
		}
		else {
			applyPortraitLayout();
		}		
	}

	//	----------------------------------------------------------------------- Android Activity API emulation
	private void retriveEngineRelatedObjs()
	{
		engine = BREngine.getInstance();
		// Every incRefCount here is matched by decRefCount in onDestroy.
		engine.incRefCount();
		dataManager = DataManager.getInstance();
	}
	
	private void initializeDataManager()
	{
		// Runs on every onResume and gives DataManager this core's message handler.
		dataManager.initializeChannelInfo( param.channListStandard, handler_CoreMessage );
	}
	
	private void registerEngineEventHnalder()
	{
		// Registered in onResume and removed in onPause, so engine events arrive only while the
		// screen is resumed.
		engine.addEventHandler( handler_BREngingMessage );
	}
	
	private void unregisterEngineEventHnalder()
	{
		engine.removeEventHandler( handler_BREngingMessage );
	}
	
	private void	retrieveResourceId()
	{
		SLogger.FUNCTION_START( TAG );
		ResourceFinder		resFinder = ResourceFinder.getInstance();
		// Resolved by name, so the layout and view names in the app's resources must match these
		// strings exactly.
		ResourceId.mainscreen				= resFinder.findResourceId("layout", "mainscreen");
		ResourceId.flip_ChannelAndEpg		= resFinder.findResourceId("id", "flip_ChannelAndEpg");
		ResourceId.frag_IPlate				= resFinder.findResourceId("id", "frag_IPlate");
		ResourceId.frag_Player				= resFinder.findResourceId("id", "frag_Player");
		ResourceId.frag_ChannelList			= resFinder.findResourceId("id", "frag_ChannelList");
		ResourceId.frag_EpgList				= resFinder.findResourceId("id", "frag_EpgList");
		ResourceId.layBLT_FullScreenShield	= resFinder.findResourceId("id", "layBLT_FullScreenShield");
		ResourceId.layBLT_LeftSideShield	= resFinder.findResourceId("id", "layBLT_LeftSideShield");
		SLogger.FUNCTION_RETURN( TAG );
	}
	
	private void	retrieveUIObjRefs()
	{
		SLogger.FUNCTION_START( TAG );
		//		View 에 포함된 widget 은 sub layout 인 fragment 가 다 만들어진 상태에서 룩업 가능
		flip_ChannelAndEpg		= (ViewFlipper)param.activity.findViewById( ResourceId.flip_ChannelAndEpg );
		frag_IPlate				= param.activity.getFragmentManager().findFragmentById(ResourceId.frag_IPlate);
		frag_Player				= param.activity.getFragmentManager().findFragmentById(ResourceId.frag_Player);
		frag_ChannelList		= param.activity.getFragmentManager().findFragmentById(ResourceId.frag_ChannelList);
		frag_EpgList			= param.activity.getFragmentManager().findFragmentById(ResourceId.frag_EpgList);
		layBLT_FullScreenShield	= (TouchBlockingLayout)param.activity.findViewById(ResourceId.layBLT_FullScreenShield);
		layBLT_LeftSideShield	= (TouchBlockingLayout)param.activity.findViewById(ResourceId.layBLT_LeftSideShield);
	}
	
	private void	retrieveFragmentCore()
	{
		SLogger.FUNCTION_START( TAG );
		InstanceBowl			inBowl = InstanceBowl.getInstance();
		// Each fragment core must have been stored under its key before onCreate reaches this
		// point, or the cast fields are left null.
		coreIPlateFragment		=	(IPlateFragmentCore)inBowl.pop("core.IPlateFragmentCore");
		corePlayerFragment		=	(PlayerFragmentCore)inBowl.pop("core.PlayerFragmentCore");
		coreTabListFragment		=	(FunctionalTabFragmentCore)inBowl.pop("core.FunctionalTabFragmentCore");
		coreEpgListFragment		=	(EpgListFragmentCore)inBowl.pop("core.EpgListFragmentCore");
		SLogger.FUNCTION_RETURN( TAG );
	}
	
	private void connectCoreMessageHandler()
	{
		SLogger.FUNCTION_START( TAG );
		coreIPlateFragment.setCoreMessageHandler( handler_CoreMessage );
		corePlayerFragment.setCoreMessageHandler( handler_CoreMessage );
		coreTabListFragment.setCoreMessageHandler( handler_CoreMessage );
		coreEpgListFragment.setCoreMessageHandler( handler_CoreMessage );
		SLogger.FUNCTION_RETURN( TAG );
	}
	
	private boolean isDeviceUnderLandscapeMode()
	{
		SLogger.FUNCTION_CALL( TAG );
		//		디스플레이 회전값 0, 2 를 landscape 로 판단
		@SuppressWarnings("deprecation")
		int screenOrientation = ((WindowManager)param.activity.getSystemService( Activity.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		return  screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180;
	}

	private boolean isUnderTuneWaiting()
	{
		// True while a tune is in flight, that is, from a reserve until the TUNE result, a failure
		// or the timeout promotes or clears the pending indexes.
		return this.pendingTVChannel >= 0 || this.pendingRadioChannel >= 0;
	}

	private boolean isChannelTuened()
	{
		// Asks the engine each time rather than caching, so the reserve methods see the tuner
		// state at the moment of the request.
		T1Status	status = new T1Status();
		engine.getStatus(status);
		return status.isTuned;
	}

	private void notifyDataUpdate()
	{
		SLogger.FUNCTION_START( TAG );

		//		iPlate 공식 AirTime 소스는 engine 과 datamanager 이다
		if( coreIPlateFragment != null) coreIPlateFragment.setChannel( dataManager.getCurrentChannel(), dataManager.getAirTimeMilli());
		//		datamanager 의 채널리스트나 에피소드 업데이트는 여기서 notify된다.
		if( coreTabListFragment != null) coreTabListFragment.notifyDataChangedAll();
		if( coreEpgListFragment != null) coreEpgListFragment.notifyDataChanged();

		SLogger.FUNCTION_RETURN( TAG );
	}

	private void updateChannelTuneSelection()
	{
		SLogger.FUNCTION_CALL( TAG );
		//		Update Channel list selection
		if( pendingTVChannel >= 0 ) dataManager.getChannelList().getTVListHandle().get(pendingTVChannel).setSelected(true);
		if( pendingRadioChannel >= 0 ) dataManager.getChannelList().getRadioListHandle().get(pendingRadioChannel).setSelected(true);

		notifyDataUpdate();
	}

	private void clearPendingChannels()
	{
		SLogger.FUNCTION_CALL( TAG );
		// Promotes pending to current, including -1: pending TV 2 and radio -1 give current TV 2,
		// radio -1, last TV 2 and an unchanged last radio.
		currentTVChannel		= pendingTVChannel;
		currentRadioChannel		= pendingRadioChannel;
		if(currentTVChannel != -1) lastTVChannel = currentTVChannel;
		if(currentRadioChannel != -1) lastRadioChannel = currentRadioChannel;
		pendingTVChannel		= -1;
		pendingRadioChannel		= -1;
	}
	
	private void pauseTuneChannelReserve( int tvChannel, int radioChannel )
	{
		this.tunePausedTVChannel		= tvChannel;
		this.tunePausedRadioChannel		= radioChannel;
	}

	private void clearPauseTuneChannelReserve()
	{
		this.tunePausedTVChannel		= -1;
		this.tunePausedRadioChannel		= -1;
	}

	private void continueTuneChannelReserve()
	{
		// A held TV tune wins over a held radio one, and the hold is cleared once the reserve has
		// been issued.
		if( tunePausedTVChannel >= 0 )
		{
			tuneTVChannelReserve( tunePausedTVChannel);
			clearPauseTuneChannelReserve();
		}
		else if( tunePausedRadioChannel >= 0 )
		{
			tuneRadioChannelReserve( tunePausedRadioChannel);
			clearPauseTuneChannelReserve();
		}
	}
	
	private int queryStopRecord(DecisionQuery.OnResultListener resListener)
	{
		// -1 marks the no-callback case, which every caller treats the same as an immediate stop
		// answer.
		return (null != param.onQueryStopRecord) ? param.onQueryStopRecord.onQuery(resListener) : -1;
	}
	
	private void tuneTVChannelReserve( int listPosition )
	{
		SLogger.FUNCTION_CALL( TAG, listPosition );
		// Ignored while another tune is in flight, and also when the channel asked for is already
		// on air.
		if( isUnderTuneWaiting() ) 
		{
			SLogger.i(TAG, "tuneTVChannelReserve() skip - isUnderTuneWaiting");
		}
		else {
			Channel ch = dataManager.getChannelList().getTVListHandle().get(listPosition);
			if( onAirPlaying && ch == dataManager.getCurrentChannel())
			{
				SLogger.i(TAG, "tuneTVChannelReserve(%d) skip - same Channel", listPosition );
			}
			else {
				AVStarted				= false;
				// TV tuning allows full-screen toggling, whereas radio tuning turns it off.
				fullScreenToggleEnable	= true;
				if( recording)
				{
					// Any answer other than an immediate stop or -1 (no query callback), including a
					// deferred one, holds the tune until onResultChannelTunning decides.
					int res = queryStopRecord( onResultChannelTunning );
					// Any answer other than a stop or -1 holds the request in the tune-paused
					// fields and returns without tuning.
					if(RESULT_STOP_RECORD != res && -1 != res)
					{
						pauseTuneChannelReserve( listPosition, -1);
						return;
					}
					else {
						if( !stopRecord()) if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null);
					}
				}
				
				corePlayerFragment.showChannelTuneNotification( ch );
				cleanupPeriodicTimerTick();

				// If the engine is idle the tune starts at once; if it is tuned it is stopped
				// first, and the resulting TUNE message with arg1 0 and arg2 0 calls tuneChannel
				// to tune this pending index.
				pendingTVChannel = listPosition;
				if( !isChannelTuened())
				{
					tuneTVChannel();
				}
				else {
					SLogger.i( TAG, "tuneTVChannelReserve()-pending and stop" );
					SLogger.i( TAG, "################## BRENGINE-STOP()" );
					engine.stop();
					layBLT_FullScreenShield.startBloking();
					coreIPlateFragment.setEnabledRecordButton(false);
				}
			}
		}
	}
	
	private void tuneTVChannel()
	{
		SLogger.FUNCTION_CALL( TAG );
		// Requires pendingTVChannel to be a valid TV list position; the 10 s timeout starts right
		// after the tune request.
		Channel			ch				= dataManager.getChannelList().getTVListHandle().get(pendingTVChannel);
		
		corePlayerFragment.changeToTVOnAirMode();
		corePlayerFragment.showChannelTuneNotification( ch );

		SLogger.i( TAG, "################## BRENGINE-TUNE()" );
		engine.tune( param.debugFileLocation + ch.getKey().toTuneString() );

		postTuneTimeoutTimerStart();
	}

	private void tuneRadioChannelReserve( int listPosition )
	{
		SLogger.FUNCTION_CALL( TAG, listPosition );
		if( isUnderTuneWaiting() ) 
		{
			SLogger.i(TAG, "tuneRadioChannelReserve() skip - isUnderTuneWaiting");
		}
		else {
			Channel ch = dataManager.getChannelList().getRadioListHandle().get(listPosition);
			if( onAirPlaying && ch == dataManager.getCurrentChannel())
			{
				SLogger.i(TAG, "tuneRadioChannelReserve(%d) skip - same Channel", listPosition );
			}
			else {
				AVStarted				= false;
				// Radio playback has no picture, so full-screen toggling is turned off before the
				// tune.
				fullScreenToggleEnable	= false;
				if( recording)
				{
					int res = queryStopRecord( onResultChannelTunning );
					if(RESULT_STOP_RECORD != res && -1 != res)
					{
						pauseTuneChannelReserve( -1, listPosition);
						return;
					}
					else {
						if( !stopRecord()) if (null != param.onRecordFailedTooShort) param.onRecordFailedTooShort.onEvent(null);
					}
				}
				
				corePlayerFragment.showChannelTuneNotification( ch );
				cleanupPeriodicTimerTick();
				
				pendingRadioChannel = listPosition;
				if( !isChannelTuened())
				{
					tuneRadioChannel();
				}
				else {
					SLogger.i( TAG, "tuneRadioChannelReserve()-pending and stop" );
					SLogger.i( TAG, "################## BRENGINE-STOP()" );
					engine.stop();
					layBLT_FullScreenShield.startBloking();
					coreIPlateFragment.setEnabledRecordButton(false);
				}
			}
		}
	}
	
	private void tuneRadioChannel()
	{
		SLogger.FUNCTION_CALL( TAG );
		// Requires pendingRadioChannel to be a valid radio list position; the 10 s timeout starts
		// right after the tune request.
		Channel			ch			= dataManager.getChannelList().getRadioListHandle().get(pendingRadioChannel);
		
		corePlayerFragment.changeToRadioOnAirMode();
		corePlayerFragment.showChannelTuneNotification( ch );

		SLogger.i( TAG, "################## BRENGINE-TUNE()" );
		engine.tune( param.debugFileLocation + ch.getKey().toTuneString() );

		postTuneTimeoutTimerStart();
	}

	private void tuneChannel()
	{
		//		if tvChannel , as pending, use that instead of radio channel
		if( pendingTVChannel >= 0 )
		{
			SLogger.i( TAG, "tuneChannel()-tvChannel pending" );
			// The tab list is switched to match the type being tuned.
			tuneTVChannel();
			coreTabListFragment.showTVChannelListTab();
		}
		else if( pendingRadioChannel >= 0 )
		{
			SLogger.i( TAG, "tuneChannel()-radioChannel pending" );
			tuneRadioChannel();
			coreTabListFragment.showRadioChannelListTab();
		}
	}

	private void changeEngineMode( int mode )
	{
		//		모드 변경으로 engine status가 변화함으로 stop 시킨다.
		stopEngine();
		engine.switchStreamMode(mode);
		streamMode = mode;
		if (null != param.onNeedMenuChange) param.onNeedMenuChange.onEvent(null);
	}

	private void resumeOnAirPlay()
	{
		coreIPlateFragment.setEnabledRecordButton( false );
		if( dataManager.getChannelCount() == 0 )
		{
			corePlayerFragment.showNoChannelNotification();
		}
		else {
			// Clears the known air time so the record button waits for a fresh valid air time
			// after the tune.
			lastAirTimeMilli = 0;
			//			current 선택 값을 신뢰할 수 없는 상황이면 둘다 초기화
			//			With no TV channel left, the first radio channel is taken instead.
			if( dataManager.getChannelList().getTVListHandle().size() <= currentTVChannel ) 
			{
				// Indexes are clamped before tuning: with 3 TV channels and a saved TV index of 5
				// this gives TV 0 and radio -1; with no TV channels and TV index 0, since 0 is not
				// below a size of 0, it gives TV -1 and radio 0.
				currentTVChannel	= dataManager.getChannelList().getTVListHandle().size() == 0 ? -1 : 0;
				currentRadioChannel	= currentTVChannel == -1 ? 0 : -1;
			}
			else if( dataManager.getChannelList().getRadioListHandle().size() <= currentRadioChannel ) 
			{
				currentTVChannel	= -1;
				currentRadioChannel	= 0;
			}
			
			// Pending copies current so that tuneChannel, and later clearPendingChannels, work
			// from the clamped values.
			pendingTVChannel	= currentTVChannel;
			pendingRadioChannel	= currentRadioChannel;
			tuneChannel();
			layBLT_FullScreenShield.startBloking();
		}
	}
	
	private void resumeLastTVOnAirPlay()
	{
		coreIPlateFragment.setEnabledRecordButton( false );
		if( dataManager.getChannelList().getTVListHandle().size() == 0 )
		{
			corePlayerFragment.showNoChannelNotification();
		}
		else {
			currentRadioChannel = -1;
			// A last index past the end of the list, for example 6 with 4 channels, falls back to
			// the first TV channel.
			if( dataManager.getChannelList().getTVListHandle().size() <= lastTVChannel )
			{
				currentTVChannel = 0;
			}
			else {
				currentTVChannel = lastTVChannel;
			}
			pendingTVChannel	= currentTVChannel;
			pendingRadioChannel	= currentRadioChannel;
			tuneChannel();
			layBLT_FullScreenShield.startBloking();
		}
	}
	
	private void resumeLastRadioOnAirPlay()
	{
		coreIPlateFragment.setEnabledRecordButton( false );
		if( dataManager.getChannelList().getRadioListHandle().size() == 0 )
		{
			corePlayerFragment.showNoChannelNotification();
		}
		else {
			currentTVChannel = -1;
			// A last index past the end of the radio list falls back to the first radio channel.
			if( dataManager.getChannelList().getRadioListHandle().size() <= lastRadioChannel )
			{
				currentRadioChannel = 0;
			}
			else {
				currentRadioChannel = lastRadioChannel;
			}
			pendingTVChannel	= currentTVChannel;
			pendingRadioChannel	= currentRadioChannel;
			tuneChannel();
			layBLT_FullScreenShield.startBloking();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		SLogger.FUNCTION_CALL( TAG, savedInstanceState );
		// Stored first so other code can reach the core handler through InstanceBowl; onDestroy
		// removes it.
		InstanceBowl.getInstance().put("core.CoreMessageHandler", handler_CoreMessage);		//	set message handler for timer thread safety call

		Util.disableScreenOff( param.activity );
		// Order matters: preferences before the orientation load, resource ids before
		// setContentView, view references after it, and fragment cores after the views exist.
		initSharedPreferences();

		retriveEngineRelatedObjs();

		loadScreenOrientationMode();
		applyCurrentScreenOrientationMode();

		retrieveResourceId();
		param.activity.setContentView( ResourceId.mainscreen);
		
		retrieveUIObjRefs();

		//		Fragment 내용에 대한 View 등록 후에 반드시 retrieve 할 것
		retrieveFragmentCore();
		connectCoreMessageHandler();
	}
	
	public void onStart() 
	{
		SLogger.FUNCTION_CALL( TAG );

		// The video surface is registered here and unregistered in onStop, and layout is applied
		// each time the screen becomes visible.
		corePlayerFragment.registerVideoScreen();
		applyLayout();
	}
	
	public void onResume() 
	{
		SLogger.FUNCTION_CALL( TAG );

		corePlayerFragment.clearNotification();
		corePlayerFragment.hideRecordingStatus();

		// DataManager is initialised before the saved indexes are loaded, because the last-channel
		// loads clamp against its list sizes.
		initializeDataManager();

		registerEngineEventHnalder();

		loadCurrentChannel();
		loadLastTVChannel();
		loadLastRadioChannel();
		
		// streamMode survives pause because it is a field; since changeModeFile returns at once
		// when already in SM_Sub, resuming in file mode only switches the IPlate.
		if( dataManager.isRecordFileOnlyMode() || streamMode == BREngine.SM_Sub)
		{
			//			file list 가 있다면 그것부터 보도록 함.
			coreIPlateFragment.changeToFielPlayMode();
			changeModeFile();
		}
		else {
			coreIPlateFragment.changeToAirPlayMode();
			resumeOnAirPlay();
		}

		coreTabListFragment.notifyDataChangedAll();
	}

	private void stopEngine()
	{
		T1Status	st = new T1Status();

		// File play is stopped before the status check when in file mode.
		if( streamMode == BREngine.SM_Sub) engine.stopFilePlay();

		SLogger.i( TAG, "################## BRENGINE-GET_STATUS()" );
		engine.getStatus(st);
		if( st.isPlaying )
		{
			// Blocks the calling thread, repeating stop and sleeping 100 ms until the engine no
			// longer reports playing.
			do {
				//		playing 상태가 풀릴 때까지 stop 후 상태 재확인
				SLogger.i( TAG, "################## BRENGINE-STOP()" );
				engine.stop();
				SLogger.i( TAG, "################## BRENGINE-GET_STATUS()" );
				engine.getStatus(st);
				Util.Sleep(100);
			} while( st.isPlaying );
		}
	}
	
	public void gotoSimpleChannelScanActivity( Class<?> scanActivityClass )
	{
		// The engine is stopped and this Activity finished before the scan Activity is started.
		stopEngine();
		param.activity.finish();
		param.activity.startActivity( new Intent( param.activity, scanActivityClass));
	}
	
	public void onPause() 
	{
		SLogger.FUNCTION_START( TAG );
		
		// A running recording is ended on pause; a recording under 10 s is deleted without any
		// notify event here.
		if( recording)
		{
			SLogger.w( TAG, "Recording currently goes on. stop the record, (%d)%s-%s", currentRecordProgram.getLogicalChannelNumber(), 
																					currentRecordProgram.getChannelName(),
																					currentRecordProgram.getProgramName());
			stopRecord();
		}

		if( streamMode == BREngine.SM_Sub)
		{
			stopCurrentRecordedFilePlay();
		}
		// Teardown runs in reverse of resume: file position saved, tick removed, engine stopped,
		// current channel saved and the engine handler unregistered last.
		cleanupPeriodicTimerTick();
		stopEngine();
		saveCurrentChannel();
		
		unregisterEngineEventHnalder();

		SLogger.FUNCTION_RETURN( TAG );
	}
	
	public void onStop() 
	{
		SLogger.FUNCTION_CALL( TAG );
		corePlayerFragment.unregisterVideoScreen();
		// Saves the record list so positions and watched flags stored during play persist.
		dataManager.saveRecordFileList();
	}
	
	public void onDestroy() 
	{
		SLogger.FUNCTION_CALL( TAG );
		// Balances the incRefCount from onCreate; only when the back-key exit path set
		// exitApplication is the task moved back, finished and the process killed.
		engine.decRefCount();
		if( exitApplication )
		{
			//			사용자가 back key로 앱을 완전 종료하려 한 경우 프로세스까지 종료한다.
			param.activity.moveTaskToBack(true);
			param.activity.finish();
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		InstanceBowl.getInstance().remove("core.CoreMessageHandler");
	}

	private void applicationFinish()
	{
		// Marks the exit so that onDestroy, which runs after this finish, kills the process.
		exitApplication = true;
		param.activity.finish();
	}
	
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean consumed = true;
		if( keyCode ==  KeyEvent.KEYCODE_BACK)
		{
			if( param.onQueryAppExit == null)
			{
				//			no query, just do finish
				applicationFinish();
			}
			else {
				// An immediate 0 keeps the key consumed while the listener waits for a later
				// answer, RESULT_APP_EXIT exits now, and any other value leaves the key unconsumed
				// so the Activity's default back handling runs.
				int res = param.onQueryAppExit.onQuery(new DecisionQuery.OnResultListener()
				{
					@Override
					public void onResult( int resCode ) 
					{
						SLogger.FUNCTION_CALL( TAG, "queryAppExit.onResult %d", resCode);
						if( resCode == RESULT_APP_EXIT ) 
						{
							applicationFinish();
						}
					}
				});
				switch( res)
				{
				case 0:
					break;
					
				case RESULT_APP_EXIT:
					applicationFinish();
					break;
					
				default:
					consumed = false;
					break;
				}
			}
		}
		else consumed = false;

		return consumed;
	}
	
	public Object onRetainNonConfigurationInstance()
	{
		SLogger.FUNCTION_CALL( TAG );
		// Nothing is retained across configuration changes.
		return null;
	}
	
	public boolean onConfigurationChanged( Configuration newConfig ) 
	{
		boolean consumed = true;
		// Returns false for any orientation other than portrait or landscape, leaving that change
		// to the caller.
		switch( newConfig.orientation ) 
		{
		case Configuration.ORIENTATION_PORTRAIT:
			applyPortraitLayout();
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
			applyLandscapeLayout();
			break;
			
		default:
			consumed = false;
			break;
		}
		
		return consumed;
	}
}
