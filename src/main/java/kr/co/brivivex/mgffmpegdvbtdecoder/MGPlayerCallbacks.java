/*
 * Receives player events and forwards streaming, buffering and error events to static native
 * notifiers. It also combines the frame size and aspect-ratio reports into one display size. It
 * keeps the last frame size and ratio; a display size is sent only when both are known and
 * non-zero, and only when the newly reported value has changed. reset zeroes them for a new
 * stream.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import com.melneza.demuxplayer.MelnezaNativePlayerCallbacks;

class MGPlayerCallbacks implements MelnezaNativePlayerCallbacks {

	static final String TAG = "MGPlayerCallbacks";

	private int _hgt;
	private int _wdt;
	private int _yRatio;
	private int _xRatio;

	private native static void notifyAudioStartStreaming();

	private native static void notifyAudioStopStreaming();

	private native static void notifyVideoStartStreaming();

	private native static void notifyVideoStopStreaming();

	private native static void notifyBufferingUpdate(int percent);

	private native static void notifyError(int errorCode);

	private native static void notifyVideoSizeChanged(int width, int height);

	public void reset() {
		_hgt = 0;
		_wdt = 0;
		_xRatio = 0;
		_yRatio = 0;
	}

	@Override
	public void onVideoStartStreaming() {
		notifyVideoStartStreaming();
	}

	@Override
	public void onVideoStopStreaming() {
		notifyVideoStopStreaming();
	}

	@Override
	public void onAudioStartStreaming() {
		notifyAudioStartStreaming();
	}

	@Override
	public void onAudioStopStreaming() {
		notifyAudioStopStreaming();
	}

	@Override
	public void onCaptionShow(long pts, byte[] msg) {

	}

	@Override
	public void onTimeLooped() {

	}

	@Override
	public void onVideoAspectRatioChanged(int ratio) {
		// The ratio arrives packed, with the horizontal part in the upper 16 bits and the vertical
		// part in the lower 16.
		int xx = (ratio >> 16) & 0xFFFF;
		int yy = (ratio >> 0) & 0xFFFF;

		// Size is reported only after the frame size is known, and only when the ratio changed and
		// is known (neither part zero).
		if ((xx != _xRatio || yy != _yRatio) && _wdt != 0 && _hgt != 0 && xx != 0 && yy != 0) {
			// Fits the largest box of that ratio inside the frame. For example, 16:9 with a 720 by
			// 576 frame gives 720*9/16 = 405, which is at most 576, so 720 by 405 is sent. With
			// 4:3 and a 720 by 480 frame, 540 exceeds 480, so the width becomes 480*4/3 = 640 and
			// 640 by 480 is sent. Integer division truncates.
			int corrector = (_wdt * yy) / xx;
			if (corrector <= _hgt) {
				notifyVideoSizeChanged(_wdt,corrector);
			}
			else {
				corrector = (_hgt * xx) / yy;
				notifyVideoSizeChanged(corrector, _hgt);
			}
		}
		// Stored even when zero, so a later non-zero ratio counts as a change.
		_xRatio = xx;
		_yRatio = yy;
	}

	@Override
	public void onVideoSizeChanged(int size) {
		// The frame size arrives packed, with the width in the upper 16 bits and the height in the
		// lower 16.
		int xx = (size >> 16) & 0xFFFF;
		int yy = (size >> 0) & 0xFFFF;

		if( (xx != _wdt || yy != _hgt ) && _xRatio != 0 && _yRatio != 0) {
			// Same fit as for a ratio change, using the new frame and the stored ratio. Nothing is
			// sent until a non-zero ratio has been seen.
			int corrector = (_yRatio * xx) / _xRatio ;
			if( corrector <= yy) {
				notifyVideoSizeChanged (xx, corrector);
			}
			else {
				corrector = (_xRatio * yy) / _yRatio ;
				notifyVideoSizeChanged (corrector, yy);
			}
		}

		_wdt = xx;
		_hgt = yy;
	}

	/**
	 * Buffering percent and error codes go to native code unchanged.
	 */
	@Override
	public void onBufferingUpdate(int percent) {
		notifyBufferingUpdate(percent);
	}

	@Override
	public void onError(int errorCode) {
		notifyError(errorCode);
	}

	@Override
	public void onServiceName(byte[] serviceName, int disp_flag) {

	}

	@Override
	public void onNetworkName(byte[] nwName) {

	}

	@Override
	public void onEPGReady() {

	}
}
