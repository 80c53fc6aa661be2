/*
 * Integer codes placed in Message.what for messages sent to the core handler. Each code's meaning
 * rests only on its value.
 */
package com.fenlavo.T1Honeycomb.core;

public final class CoreMessage {
	public static final int GOTO_CHANNELSCAN_ACTIVITY = 1;
	public static final int NOTIFY_FULLSCREEN_TOGGLE = 101;
	public static final int CHANNEL_TUNE_REQUEST = 1012;
	/**
	 * Sent by the channel list's EPG button, with arg1 0 for a non-audio channel and 1 for an
	 * audio one, and arg2 set to the list position.
	 */
	public static final int DISPLAY_EPG_DETAIL = 1022;
	public static final int CLOSE_EPG_DETAIL = 1033;
	public static final int CHANGE_ENGINE_MODE_AIR_TV = 1040;
	public static final int CHANGE_ENGINE_MODE_AIR_RADIO = 1041;
	public static final int CHANGE_ENGINE_MODE_FILE = 1050;
	public static final int DELETE_RECORDED_FILE = 1060;
	public static final int PLAY_RECORDED_FILE  = 1070;
	public static final int FILE_EDIT_DONE  = 1080;	
	public static final int CHANNEL_EDIT_APPLY  = 1081;	
	public static final int CHANNEL_EDIT_CANCEL  = 1082;
	
	public static final int REC_START_REQUEST = 2001;
	public static final int REC_STOP_REQUEST = 2002;
	public static final int REPLAY_RECORDED_FILE = 2010;
	public static final int PAUSE_RECORDED_FILE = 2011;
	public static final int RESUME_RECORDED_FILE = 2012;
	public static final int SEEK_RECORDED_FILE = 2014;
	/**
	 * Declared after SEEK_RECORDED_FILE, but its value lies between RESUME and SEEK. Declaration
	 * order has no effect.
	 */
	public static final int JUMP_TO_RECORDED_FILE = 2013;
	
	/**
	 * The swipe codes sit at 110 and 111, outside the 1000s and 2000s ranges that the other codes
	 * use.
	 */
	public static final int CHANNEL_SWIPE_NEXT_TUNE_REQUEST = 110;
	public static final int CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST = 111;
		
	public static final int REFRESH_ALL_CHANNEL_EPG_INFO = 10000; 
}
