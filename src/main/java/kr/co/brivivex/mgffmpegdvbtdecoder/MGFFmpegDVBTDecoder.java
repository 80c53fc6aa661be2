/*
 * Wraps a native demux player together with its native decoding calls. start creates the player
 * view inside the given parent, with a transparent touch-blocking layer over it, and stop removes
 * both. Two flags track the state: idle when both are false, otherwise playing or paused. The
 * player and the blocker are non-null only while one of these flags is set. pause and resume
 * switch between playing and paused, and restart acts only from paused. Stream setup and the audio
 * and video PES payloads go straight to static native methods, whose own results are returned.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlavo.TouchBlockingLayout;
import com.melneza.demuxplayer.DemuxPlayerConfig;
import com.melneza.demuxplayer.MelnezaNativePlayer;

public class MGFFmpegDVBTDecoder {

	static final String TAG = "MGFFmpegDVBTDecoder";

	/**
	 * 콜백 구조체 등록
	 */
	private native static boolean ndkSetBREngineCallback(int cbGetPCR, int cbResetPCR);

	private native static boolean ndkSetAudioOnly(boolean isAudioOnly);

	/**
	 * PES 전달 - 오디오
	 */
	private native static boolean ndkTransferAudioPES(int payloadHandle, int length, boolean isUnitStart, boolean isDiscontinue);

	/**
	 * PES 전달 - 비디오
	 */
	private native static boolean ndkTransferVideoPES(int payloadHandle, int length, boolean isUnitStart, boolean isDiscontinue);

	private Context g_ctx;
	private ViewGroup g_parent;
	private MelnezaNativePlayer player;
	MGPlayerCallbacks callback;
	private boolean started;
	private boolean paused;
	private TouchBlockingLayout blocker;

	public MGFFmpegDVBTDecoder(Context ctx, ViewGroup parent) {
		g_ctx = ctx;
		g_parent = parent;
		callback = new MGPlayerCallbacks();
		started = false;
		paused = false;
		player = null;
		blocker = null;

		// Runs once per decoder, before start has created any player.
		DemuxPlayerConfig.configure(false, true);
	}

	public void Destroy() {
		stop();
	}

	public void start() {
		// Starting while playing or paused first tears down the current player, so at most one
		// player and one blocker sit in the parent.
		if (started || paused) {
			stop();
		}

		// Zeroes the stored frame size and ratio so that values from the previous stream cannot
		// shape the first size report of this one.
		callback.reset();

		player = new MelnezaNativePlayer(g_ctx);

		player.setCallbacks(callback);
		g_parent.addView(player);

		/* 플레이어 위에 터치 입력을 막는 레이어 추가 */
		blocker = new TouchBlockingLayout(g_ctx);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT );

		blocker.setBackgroundColor(Color.TRANSPARENT);
		blocker.setLayoutParams(lParam);
		// The blocker is added after the player, so it lies above the player in drawing order.
		g_parent.addView(blocker);

		/* 연관된 Native Demuxer 관련 객체 / 구조체 생성 */
		player.init();
		/* 한 Mux 에 들어있는 오디오 트랙 선택 */
		player.selectAudio(MelnezaNativePlayer.AUDIO_MAIN);
		/* 재생 시작 */
		player.play(0.0, 0, 0, -1);

		started = true;
		paused = false;
	}

	public void stop() {
		// Does nothing when idle, so Destroy and start can call it in any state.
		if (started || paused) {
			// Callbacks are detached before close, so the shared callback object is no longer tied
			// to this player while it shuts down.
			player.setCallbacks(null);
			player.close();
			g_parent.removeView(player);
			g_parent.removeView(blocker);
			player = null;
			blocker = null;

			started = false;
			paused = false;
		}
	}

	public void pause() {
		// Only a playing decoder pauses; in any other state the call is ignored.
		if (started) {
			player.pause();
			started = false;
			paused = true;
		}
	}

	public void resume() {
		if (paused) {
			player.resume();

			started = true;
			paused = false;
		}
	}

	/**
	 * 무조건 resume 하고 restart 함
	 */
	public void restart() {
		// Acts only from paused: the player is resumed and then restarted, which leaves the
		// decoder playing. In any other state nothing happens.
		if (paused) {
			player.resume();

			player.restart();

			started = true;
			paused = false;
		}
	}

	// --- Callback 설정 ---
	public boolean setBREngineCallback(int cbGetPCR, int cbResetPCR) {
		// Both ints go to native code unchanged, and the native result is returned as is.
		return ndkSetBREngineCallback(cbGetPCR, cbResetPCR);
	}

	public boolean setAudioOnly(boolean isAudioOnlyStream) {
		return ndkSetAudioOnly(isAudioOnlyStream);
	}

	// --- PES 전달 ---
	public boolean transferAudioPES(int payloadHandle, int payloadLength, boolean isUnitStart, boolean isDiscontinue) {
		// The handle and length are passed on without any checks in Java.
		return ndkTransferAudioPES(payloadHandle, payloadLength, isUnitStart, isDiscontinue);
	}

	public boolean transferVideoPES(int payloadHandle, int payloadLength, boolean isUnitStart, boolean isDiscontinue) {
		return ndkTransferVideoPES(payloadHandle, payloadLength, isUnitStart, isDiscontinue);
	}
}
