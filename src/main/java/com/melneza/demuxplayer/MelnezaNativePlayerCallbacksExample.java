/*
 * Debug implementation of the player callbacks: byte payloads are decoded as ARIB strings to text,
 * and each event is logged only when debug logging is enabled. Decoding still runs when logging is
 * off.
 */
package com.melneza.demuxplayer;

import com.fenlavo.brengine.ARIBString;

/**
 * example callbacks implementation for debugging
 */
class MelnezaNativePlayerCallbacksExample implements MelnezaNativePlayerCallbacks {
    private String arrayToString(byte[] a, int off, int len) {
	// Decodes len bytes starting at off through ARIBString.aribToUtf.
	return ARIBString.aribToUtf(a, off, len);
    }
    private String arrayToString(byte[] a) {
	// A null array yields null, which the callers below use to skip logging.
	if (a != null) return arrayToString(a, 0, a.length);
	return null;
    }

    private void clearCaption() {
	if( DemuxPlayerConfig.debugLogEnabled )	Logger.i("MelnezaNativePlayerCallbacksExample", "clearCaption");
    }

    public void onCaptionShow(long pts, byte[] encodedCaption) {
	String str;
        // A first byte of 0x0C triggers clearCaption and drops that byte; for example, a 5-byte
        // array {0x0C, b1, b2, b3, b4} decodes only the 4 bytes from index 1.
        if (encodedCaption[0] == (byte)0x0C) {
	    // leading 0x0C clears the caption, the rest is decoded as text
	    clearCaption();
	    str = arrayToString(encodedCaption, 1, encodedCaption.length-1);
	}
	else {
	    // Without the leading marker, the whole array is decoded from offset 0.
	    str = arrayToString(encodedCaption);
	}
	if( DemuxPlayerConfig.debugLogEnabled )
	{
		// The logged length is the decoded string's character count, not the byte count of
		// encodedCaption.
		if( str != null )
			Logger.i("MelnezaNativePlayerCallbacksExample", "onCaptionShow: pts=" + pts + ", encodedCaption[" + str.length() + "] = " + str);
	}
    }

    public void onVideoStartStreaming() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onVideoStartStreaming()");
    }

    public void onVideoStopStreaming() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onVideoStopStreaming()");
    }

    public void onAudioStartStreaming() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onAudioStartStreaming()");
    }

    public void onAudioStopStreaming() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onAudioStopStreaming()");
    }

    public void onTimeLooped() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onTimeLooped()");
    }

    public void onEPGReady() {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onEPGReady()");
    }
    public void onServiceName(byte[] serviceName, int remoteKeyID) {
	String str = arrayToString(serviceName);
	if( DemuxPlayerConfig.debugLogEnabled )
	{
		// remoteKeyID is logged only when the service name decoded to a non-null string.
		if( str != null )
			Logger.i("MelnezaNativePlayerCallbacksExample", "onServiceName: " + str + ", int remoteKeyID = " + remoteKeyID);
	}
    }
    public void onNetworkName(byte[] networkName) {
	String str = arrayToString(networkName);
	if( DemuxPlayerConfig.debugLogEnabled )
	{
		if( str != null )
			Logger.i("MelnezaNativePlayerCallbacksExample", "onNetworkName: " + str);
	}
    }

    /**
     * call selectAspectRatio(int) to change aspect ratio, typically to the mode suggested here
     * @param suggested is one of the AR_FIT_TO_* constants
     */
    public void onVideoAspectRatioChanged(int suggested) {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onVideoAspectRatioChanged(" + suggested + ")");
    }

    public void onVideoSizeChanged(int widthHeight) {
	// Logged as the single packed int, not as separate width and height.
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onVideoSizeChanged(" + widthHeight+ ")");
    }

    public void onBufferingUpdate(int percent) {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onBufferingUpdate(" + percent + ")");
    }

    public void onError(int code) {
	if( DemuxPlayerConfig.debugLogEnabled ) Logger.i("MelnezaNativePlayerCallbacksExample", "onError(" + code + ")");
    }
}
