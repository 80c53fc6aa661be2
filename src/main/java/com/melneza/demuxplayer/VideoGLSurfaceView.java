package com.melneza.demuxplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GL view the player draws its video on, and owner of the AudioTrack path when OpenSL ES is not
 * used.
 */
public class VideoGLSurfaceView extends GLSurfaceView {
	protected YUVVideoRenderer videoRenderer = new YUVVideoRenderer();
	protected AudioRenderer audioRenderer;
	private boolean rendererSet = false;

	public VideoGLSurfaceView(Context context) {
		super(context);
	}

	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GLES 2 with the video renderer; a view takes its renderer once.
	 */
	public void init() {
		// GLSurfaceView throws if setRenderer is called twice, and the client version must be set
		// before setRenderer, so the flag guards both calls.
		if (!rendererSet) {
			setEGLContextClientVersion(2);
			setRenderer(videoRenderer);
			rendererSet = true;
		}
	}

	/**
	 * Plays the decoder's PCM through an AudioTrack on its own thread.
	 */
	public void startAudioTrack(int samplingRate) {
		// Only the first call starts a thread; later calls keep the first sampling rate until
		// stop() clears audioRenderer.
		if (audioRenderer == null) {
			audioRenderer = new AudioRenderer(samplingRate, 2);
			Thread thread = new Thread(audioRenderer);
			thread.setPriority(DemuxPlayerConfig.audioRendererThreadPriority);
			thread.start();
		}
	}

	public void stop() {
		videoRenderer.stop();
		if (audioRenderer != null) {
			audioRenderer.stop();
			// Cleared so a later startAudioTrack() builds a new renderer and thread.
			audioRenderer = null;
		}
	}
}
