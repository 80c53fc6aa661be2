package com.melneza.demuxplayer;

/**
 * callbacks forwarded from MelnezaNativePlayer
 */
public interface MelnezaNativePlayerCallbacks {
    /**
     * pts is the presentation timestamp the caption belongs to; encodedCaption is still in its
     * encoded form.
     */
    public void onCaptionShow(long pts, byte[] encodedCaption);

    public void onVideoStartStreaming();
    public void onVideoStopStreaming();
    public void onAudioStartStreaming();
    public void onAudioStopStreaming();
    
    void onTimeLooped();

    public void onEPGReady();
    /**
     * Names arrive as raw encoded bytes; implementations decode them themselves.
     */
    public void onServiceName(byte[] serviceName, int remoteKeyID);
    public void onNetworkName(byte[] networkName);

    /**
     * call selectAspectRatio(int) to change aspect ratio, typically to the mode suggested here
     * @param suggested is one of the AR_FIT_TO_* constants
     */
    public void onVideoAspectRatioChanged(int suggested);

    /**
     * widthHeight packs both dimensions into a single int, the width in the high 16 bits.
     */
    public void onVideoSizeChanged(int widthHeight);

    public void onBufferingUpdate(int percent);
    public void onError(int code);
}
