/*
 * Provides an Android GL surface view that feeds MPEG-TS bytes to a native demuxer and passes
 * native events on to a pluggable callbacks object. Construction sends the package name to native
 * code, and it may start a consumer thread fed through a TSBufferManager. It then installs the
 * example callbacks, starts the native demuxer and stores this view in a static singleton that the
 * static helpers use. writeTS either queues data for that thread or demuxes it on the caller's
 * thread, depending on whether the buffer manager exists. close stops and joins the thread first,
 * then stops the renderer and ends the native side. DemuxPlayerConfig flags are read at call time,
 * and debugDoNothing turns most operations into no-ops.
 */
package com.melneza.demuxplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * creates SurfaceView associated with OpenGL surface
 * receives MPEG-TS data
 * calls NDKstart() to initialize ts demuxer
 * passes MPEG-TS data either directly to the video renderer or through TSConsumer
 */
public class MelnezaNativePlayer extends VideoGLSurfaceView
{
    // aspect ratio constants used in selectAspectRatio(int)
    public static final int AR_FIT_TO_AUTO_DETECTED = 0;
    public static final int AR_FIT_TO_4v3 = 1;
    public static final int AR_FIT_TO_16v9 = 2;
    // audio constants used in selectAudio(int)
    public static final int AUDIO_MAIN = 0;
    public static final int  AUDIO_SUB = 1;
    public static final int AUDIO_BOTH = 2;

    /**
     * Assigned at the end of construct, so the most recently constructed player wins; until then
     * the static helpers return 0 or do nothing.
     */
    static MelnezaNativePlayer singleton;
    MelnezaNativePlayerCallbacks callbacks;

    /**
     * Returns 0 when no player has been constructed yet, so a 0 result may also mean "no
     * instance".
     */
    public static long getAirTime()
    {
	if( singleton != null )
	    return singleton.NDKgetAirTime();
	else
	    return 0;
    }
    public static void updateEPG()
    {
	if( singleton != null )
	    singleton.NDKupdateEPG();
    }
    public static int getRemoteKeyID()
    {
	if( singleton != null )
	    return singleton.NDKgetRemoteKeyID();
	else
	    return 0;
    }
    
    /**
     * Static and usable before any player exists; the config is reloaded first so the native call
     * sees current settings.
     */
    public static void tune(int frequency)
    {
	DemuxPlayerConfig.load();
	NDKtune(frequency);
    }

    /**
     * @param sdcardPath to a writeable storage
     */
    public static int setStoragePath(String sdcardPath)
    {
    	// Same pattern as tune: reload the config, then return the native result unchanged.
    	DemuxPlayerConfig.load();
    	return NDKsetStoragePath(sdcardPath);
    }
    
    /**
     * tbm, tc and tct stay null unless writeTSqueues was true at construction; writeTS and close
     * test for null to choose their path.
     */
    TSBufferManager tbm;
    TSConsumer tc;
    Thread tct;

    /**
     * block caller until the view is created and ready for use
     */
    public void waitForPlayerCreated()
    {
	videoRenderer.waitForSurfaceCreated();
    }

    private void construct()
    {
        // The package name reaches native code before NDKstart runs below.
        NDKsetPackageName(getContext().getPackageName());
	if( DemuxPlayerConfig.writeTSqueues ) {
	    tbm = new TSBufferManager(30080,64);
	    tct = new Thread( tc = new TSConsumer(tbm,videoRenderer));
	    // The consumer is favoured over the thread calling writeTS().
	    tct.setPriority(DemuxPlayerConfig.tsConsumerThreadPriority);
	    tct.start();
	}
    	
	if(!DemuxPlayerConfig.debugDoNothing)
	{
		// The example callbacks are installed before native start, so events raised during start
		// are logged; a caller can replace them later with setCallbacks. With debugDoNothing,
		// neither happens, but singleton is still set.
		setCallbacks(new MelnezaNativePlayerCallbacksExample());
		NDKstart();
	}
    	singleton = this;
    }

    public MelnezaNativePlayer(Context context)
    {
	super(context);
	construct();
    }

    public MelnezaNativePlayer(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	construct();
    }

    public void setCallbacks(MelnezaNativePlayerCallbacks cb)
    {
	callbacks = cb;
    }

    public void onCaptionShow(long pts, byte[] encodedCaption)
    {
	// Each on* forwarder is a no-op while callbacks is null, so events arriving before
	// setCallbacks are dropped.
	if (callbacks != null)
	    callbacks.onCaptionShow(pts, encodedCaption);
    }

    public void onVideoStartStreaming()
    {
	if (callbacks != null)
	    callbacks.onVideoStartStreaming();
    }

    public void onVideoStopStreaming()
    {
	if (callbacks != null)
	    callbacks.onVideoStopStreaming();
    }

    public void onAudioStartStreaming()
    {
	if (callbacks != null)
	    callbacks.onAudioStartStreaming();
    }

    public void onAudioStopStreaming()
    {
	if (callbacks != null)
	    callbacks.onAudioStopStreaming();
    }

    public void onTimeLooped()
    {
	if (callbacks != null)
	    callbacks.onTimeLooped();
    }

    public void onEPGReady()
    {
	if (callbacks != null)
	    callbacks.onEPGReady();
    }
    public void onServiceName(byte[] serviceName, int remoteKeyID)
    {
	if (callbacks != null)
	    callbacks.onServiceName(serviceName, remoteKeyID);
    }
    public void onNetworkName(byte[] networkName)
    {
	if (callbacks != null)
	    callbacks.onNetworkName(networkName);
    }

    /**
     * call selectAspectRatio(int) to change aspect ratio, typically to the mode suggested here
     * @param suggested is one of the AR_FIT_TO_* constants
     */
    public void onVideoAspectRatioChanged(int suggested)
    {
	if (callbacks != null)
	    callbacks.onVideoAspectRatioChanged(suggested);
    }

    public void onVideoSizeChanged(int widthHeight)
    {
	// The packed width/height value is passed through without being split.
	if (callbacks != null)
	    callbacks.onVideoSizeChanged(widthHeight);
    }

    public void onBufferingUpdate(int percent)
    {
	if (callbacks != null)
	    callbacks.onBufferingUpdate(percent);
    }

    public void onError(int code)
    {
	if (callbacks != null)
	    callbacks.onError(code);
    }

    public void onVideoFrame()
    {
	// Unlike the other on* methods, this one never reaches callbacks; it only logs.
	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","onVideoFrame()");
    }
    /**
     * @param whichAudio is one of the AUDIO_* constants
     */
    public void selectAudio(int whichAudio)
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","selectAudio(" + whichAudio + ")" );
	NDKselectAudio(whichAudio);
    }

    /**
     * @param aspectRatio is one of the AR_FIT_TO_* constants
     */
    public void selectAspectRatio(int aspectRatio)
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","selectAspectRatio(" + aspectRatio + ")" );
	NDKselectAspectRatio(aspectRatio);
    }

    /** same as super.init() but additionally mark view invalid */
    @Override
    public void init()
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","init()");
    	// With debugDoNothing, both the base-class init and the invalidate call are skipped.
    	if(!DemuxPlayerConfig.debugDoNothing)
   	{
		super.init();
		invalidate();
	}
    }

    @Override
    public void startAudioTrack(int SamplingRate)
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","startAudioTrack(" + SamplingRate + ")" );
    	// The audio track starts only when debugDoNothing is off; the rate is passed through
    	// unchanged.
    	if(!DemuxPlayerConfig.debugDoNothing)
		super.startAudioTrack(SamplingRate);
    }

    public int open(String uri) { 
    
	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","open()" );
    	return 0; 
    }


    /**
     * stops the TS consumer thread if any, then the renderer and the native demuxer
     */
    public void close()
    {
    	// With debugDoNothing, close does nothing at all, including leaving any consumer thread
    	// running.
    	if(!DemuxPlayerConfig.debugDoNothing)
    	{
		if (tc != null) {
			if( DemuxPlayerConfig.debugLogEnabled )
				Logger.d("MelnezaNativePlayer","call tc.stop()" );
		    // Stop is requested before join so that the thread given videoRenderer has exited
		    // before the renderer is stopped. A failed join is swallowed so that super.stop and
		    // NDKend still run.
		    tc.stop();
			if( DemuxPlayerConfig.debugLogEnabled )
				Logger.d("MelnezaNativePlayer","call tct.join()");
		    try {
		    	tct.join();
		    } catch (Exception e) {
			    // ignore
		    }
		}
		if( DemuxPlayerConfig.debugLogEnabled )
			Logger.d("MelnezaNativePlayer","super.stop()");
		super.stop();
		if( DemuxPlayerConfig.debugLogEnabled )
			Logger.d("MelnezaNativePlayer","NDKend()");
		NDKend();
		if( DemuxPlayerConfig.debugLogEnabled )
			Logger.d("MelnezaNativePlayer","close() done");
	}
    }

    public int play(double startAtSecond, int ast, int vst, int sst) { 
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","play()" );
	// NDKstart also runs in construct unless debugDoNothing is set. This method skips that flag
	// check and always restarts native and then the renderer; it returns 0.
	NDKstart();
	videoRenderer.start();
	return 0;
    }


    /** With TS queues enabled this method just puts data into a buffer,
     * the actual ts read is done in another thread;
     * otherwise the data is demuxed directly
     */
    public int writeTS(byte[] data, int off, int len)
    {
    	if(!DemuxPlayerConfig.debugDoNothing)
    	{
		// Whether tbm exists decides the path: queued for the consumer thread, or demuxed
		// synchronously on the calling thread.
		if (tbm != null) {
		    TSBuffer tb = tbm.acquire();
		    // If no buffer is free, the chunk is not queued and only a debug message records it.
		    if (tb != null) {
			tb.put(data, off, len);
			tbm.enqueue(tb);
		    }
		    else
		    	if( DemuxPlayerConfig.debugLogEnabled )	    
				Logger.d("MelnezaNativePlayer","writeTS() failed to acquire buffer");
		}
		else {
		    videoRenderer.demux(data, off, len);
		}
	}
    	// Always reports len as written, including when data was not queued or debugDoNothing
    	// skipped everything.
    	return len;
    }

    /**
     * start goes through the overridden init, so it obeys the debugDoNothing check there.
     */
    public void start() { init(); }
    @Override
    public void stop() { super.stop(); }

    public void pause()
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","pause()" );
	// Native playback is paused before audio; resume undoes this in reverse order and then resets
	// the viewport.
	NDKpause(true);
	if (audioRenderer != null)
	    audioRenderer.pause(true);
    }

    public void resume()
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","resume()" );
	if (audioRenderer != null)
	    audioRenderer.pause(false);
	NDKpause(false);
	videoRenderer.resetViewport();
    }

    public void restart()
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","restart()" );
	NDKrestart();
    }

    public void resetClock()
    {
    	if( DemuxPlayerConfig.debugLogEnabled )
	Logger.d("MelnezaNativePlayer","resetClock()" );
    	NDKresetClock();
    }

    public void resetAudio()
    {
	audioRenderer.reset();
    }

    public int setVideoMode(int mode) {
    	if( DemuxPlayerConfig.debugLogEnabled )
		Logger.d("MelnezaNativePlayer","setVideoMode()" );
    	return 0; 
    }

    public boolean isPlaying() { return false; }

    public static String getVersion()
    { return Version.getVersion(); }

    // native methods
    
    private static native void NDKsetPackageName(String pkgn);

    private static native void NDKtune(int frequency);

    private static native int  NDKsetStoragePath(String sdcardPath);
	
    private native void NDKupdateEPG();
    private native long NDKgetAirTime();
    private native int  NDKgetRemoteKeyID();
    private static native String NDKgetVersion();
	
    private native void NDKpause(boolean pause);
	
    private native void NDKend();

    private native void NDKstart();

    private native void NDKrestart();

    private native void NDKselectAudio(int which);

    private native void NDKselectAspectRatio(int aspectRatio);

    private native void NDKresetClock();
}
