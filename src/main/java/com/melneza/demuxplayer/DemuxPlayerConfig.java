/*
 * Holds process-wide static settings for the player: the audio output path, thread priorities,
 * broadcast profile, deinterlacing and debug switches. The static initializer runs on first use of
 * the class. It tries to load the OpenSL ES system libraries on API level 9 and above, then loads
 * the native player library that matches NEON support. It then reads the profile from native code,
 * turns deinterlacing on for the A-profile and DVBT profiles, and sets every debug flag to false.
 * configure() can later force AudioTrack output, or switch a Japan profile to its Brazil
 * counterpart and pass it back to native code.
 */
package com.melneza.demuxplayer;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class DemuxPlayerConfig {
	/**
	 * Guards load() so the native libraries are loaded once per process.
	 */
	private static boolean loaded=false;
	public native static int JNIgetProfile();
	public native static int JNIsetProfile(int profile);
	public native static boolean JNIhasNEON();
	
	public static final boolean useFFmpegSharedLibrary=false;
	
	// OpenSL ES が使えない場合は AudioRenderer (AudioTrack) を使う
	public static boolean useAudioRenderer=false;

	// Video
	public static final boolean USE_yuv_frame=true;
	public static final String floatPrecision="mediump";
	
	// Thread Priorities
	public static final int audioReaderThreadPriority=Thread.MAX_PRIORITY;
	public static final int audioRendererThreadPriority=Thread.MAX_PRIORITY;
	public static final int tsConsumerThreadPriority=Thread.MAX_PRIORITY;
	
	// Profile
	public static final int
		ISDBT_Cpro_Japan=101,
		ISDBT_Cpro_Brazil=111,
		
		ISDBT_Apro_Japan=102,
		ISDBT_Apro_Brazil=112,
		
		DVBH=201,
		DVBT=202;
	public static int profile=ISDBT_Cpro_Japan; // default

	// 0: no deinterlace, set to 1 for some profiles
	public static int deinterlace=0; 

	// Debug
	public static boolean writeTSqueues = false;
	
	public static boolean debugLogEnabled=false;
	public static boolean debugLogCaptionEnabled=false;
	
	public static boolean debugDoNothing=false; 
	public static boolean debugDisableDemux=false;
	public static boolean debugDisableAudio=false;
	public static boolean debugDisableVideo=false;
	
	public static boolean debugDisableVideoStartStop=false;
	
	public static boolean debugDisableNDKtexImage2D=false;
	public static boolean debugDisableAudioTrack=false;
	public static boolean debugAudioTrackBiggerBuffer=false;
	
	public static boolean isAudioEnabled(){
		return !debugDoNothing && !debugDisableAudio;
	}
	public static boolean isVideoEnabled(){
		return !debugDoNothing && !debugDisableVideo;
	}
	
	/**
	 * Same as the three-argument form with is_Brazil false.
	 */
	public static void configure(boolean isUSBTuner,boolean usesOpenSL){
        configure(isUSBTuner,usesOpenSL,false);
	}
	public static void configure(boolean isUSBTuner,boolean usesOpenSL,boolean is_Brazil){
        if(false){
            writeTSqueues=true;
        }
        // Passing false forces the AudioTrack path; passing true leaves whatever the static
        // initializer chose.
        if(!usesOpenSL){
        	useAudioRenderer=true;
        }
        // Only the two Japan profiles are remapped; DVB profiles stay as they are but are still
        // sent to JNIsetProfile.
        if(is_Brazil){
        	if(profile==ISDBT_Cpro_Japan){
        		profile=ISDBT_Cpro_Brazil;
        	}else if(profile==ISDBT_Apro_Japan){
        		profile=ISDBT_Apro_Brazil;
        	}
        	JNIsetProfile(profile);
        }
	}
	
	public static boolean usesOpenSL(){
		return !useAudioRenderer;
	}
	public static boolean hasNEON(){
		return JNIhasNEON();
	}
	
	/**
	 * loaded is set before loading, so a failing loadLibrary is not retried on a later call.
	 */
	public static void load()
	{
		if(!loaded){
			loaded=true;
			System.loadLibrary("mgone_boot");
	        // JNIhasNEON is a native method, so mgone_boot must already be loaded here.
	        if(DemuxPlayerConfig.JNIhasNEON()){
	            Logger.i("DemuxPlayer",  "NEON");
				System.loadLibrary("mgone_neon");
	        }else{
	            Logger.i("DemuxPlayer",  "no-NEON");
				System.loadLibrary("mgone");
	        }
		}
	}

    // static 初期化のタイミングで対象デバイスの情報をもとに config を調べる
    static{
    	useAudioRenderer=true; // デフォルトは OpenSL ES を使用しない
        // Build.VERSION.SDK is a string, so it is parsed before comparing with 9.
        if(Integer.parseInt(Build.VERSION.SDK)>=9){
        	// API level 9 (GINGERBREAD) 以上では OpenSL ES を試す
            try{
                // If either library fails with UnsatisfiedLinkError, useAudioRenderer stays true
                // and AudioTrack output is used.
                System.loadLibrary("wilhelm");
                System.loadLibrary("OpenSLES");
                
                useAudioRenderer=false; // OpenSLES が使えるので false
            }catch(UnsatisfiedLinkError e){}
        }

        load();
        profile=JNIgetProfile();
        switch(profile){
        case ISDBT_Apro_Japan:
        case ISDBT_Apro_Brazil:
        case DVBT:
        	deinterlace=1;
        	break;
        }
    	
        debugLogEnabled=false;
        debugLogCaptionEnabled=false;
        
    	debugDoNothing=false; 
    	debugDisableDemux=false ;
    	debugDisableAudio=false; 
    	debugDisableVideo=false; 
    	debugDisableVideoStartStop=false;
    	debugDisableNDKtexImage2D=false; 

        debugDisableAudioTrack=false; 
        debugAudioTrackBiggerBuffer=false;
    }
    
	/**
	 * Scans /proc/cpuinfo for a line starting with "Hardware" and ending with ": bravo". Any
	 * exception, including a missing file, gives false, and the reader is closed in finally.
	 */
	public static boolean is_bravo()
	{
        BufferedReader in = null;
        try{
        	in = new BufferedReader(new FileReader("/proc/cpuinfo"));

        	boolean bravo=false;
        	for(String line=in.readLine(); line !=null; line=in.readLine()){
            	if(line.startsWith("Hardware") && line.endsWith(": bravo")){
            		bravo=true;
            		break;
            	}
        	}
        	return bravo;
        }catch(Exception e){
        	
        }finally{
        	if(in!=null){
        		try{
        			in.close();
        		}catch(Exception e){}
        	}
        }
        return false;
	}
}
