/*
 * Stand-in, not the product: the maker's decoder and player libraries (libMGFFmpegAndroid,
 * libmgone), which can't be had. No picture is decoded: on the first video PES the player is told
 * that video started, with the size and aspect ratio of the stream's MPEG-2 sequence header; audio
 * likewise. When the PES stop for a second the player is told the stream stopped. Frames are black
 * and PCM silent. The player shadows (ShadowMGFFmpegDVBTDecoder and the others) call into it.
 */
package stubs;

import com.melneza.demuxplayer.MelnezaNativePlayer;

public class Decoder {
	static final long STOPPED_AFTER_MILLIS = 1000;

	private static MelnezaNativePlayer player;
	private static boolean audioOnly, paused, videoStreaming, audioStreaming;
	private static long lastVideo, lastAudio;
	private static int width, height, aspectX, aspectY, serial, pcmFrames;
	private static Thread watchdog;

	public static synchronized void reset() {
		player = null;
		audioOnly = paused = videoStreaming = audioStreaming = false;
		width = height = aspectX = aspectY = serial = pcmFrames = 0;
	}

	static synchronized void setAudioOnly(boolean only) {
		audioOnly = only;
	}

	/** NDKstart: this player now takes the PES. */
	static synchronized void started(MelnezaNativePlayer started) {
		if (player != started) {
			player = started;
			videoStreaming = audioStreaming = paused = false;
			width = height = aspectX = aspectY = 0;
		}
		if (watchdog == null) {
			watchdog = new Thread(Decoder::watch, "decoder-watchdog");
			watchdog.setDaemon(true);
			watchdog.start();
		}
	}

	/** NDKend */
	static synchronized void ended(MelnezaNativePlayer ended) {
		if (player == ended) player = null;
	}

	static synchronized void setPaused(boolean pause) {
		paused = pause;
		lastVideo = lastAudio = System.currentTimeMillis();
	}

	/** NDKrestart: the stream starts again from a new position. */
	static synchronized void restarted() {
		lastVideo = lastAudio = System.currentTimeMillis();
	}

	static synchronized void videoPes(byte[] pes) {
		if (pes == null || player == null || paused || audioOnly) return;
		lastVideo = System.currentTimeMillis();
		serial++;
		if (!videoStreaming) {
			videoStreaming = true;
			player.onVideoStartStreaming();
		}
		int[] header = Ts.readSequenceHeader(pes);
		if (header != null && (header[0] != width || header[1] != height)) {
			width = header[0];
			height = header[1];
			player.onVideoSizeChanged((width << 16) | height);
		}
		if (header != null && (header[2] != aspectX || header[3] != aspectY)) {
			aspectX = header[2];
			aspectY = header[3];
			player.onVideoAspectRatioChanged((aspectX << 16) | aspectY);
		}
	}

	static synchronized void audioPes(byte[] pes) {
		if (pes == null || player == null || paused) return;
		lastAudio = System.currentTimeMillis();
		pcmFrames++;
		if (!audioStreaming) {
			audioStreaming = true;
			player.onAudioStartStreaming();
		}
	}

	private static void watch() {
		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (Decoder.class) {
				long now = System.currentTimeMillis();
				if (player == null || paused) continue;
				if (videoStreaming && now - lastVideo > STOPPED_AFTER_MILLIS) {
					videoStreaming = false;
					player.onVideoStopStreaming();
				}
				if (audioStreaming && now - lastAudio > STOPPED_AFTER_MILLIS) {
					audioStreaming = false;
					player.onAudioStopStreaming();
				}
			}
		}
	}

	/** The current frame for YUVReader: black planes of the stream's size, or null before one. */
	static synchronized int[] frame() {
		return width == 0 ? null : new int[] { serial, width, height, aspectX, aspectY };
	}

	/** One decoded audio frame's worth of silence, if one is due. */
	static synchronized boolean takePcm() {
		if (pcmFrames == 0) return false;
		pcmFrames--;
		return true;
	}
}
