/*
 * Stand-in, not the product: the natives of MGPlayerCallbacks (libMGFFmpegAndroid), by which the
 * player told the engine about the stream. A Robolectric shadow that turns them into the Engine
 * stand-in's events: 1203 video started, 1204 stopped, 1201 audio started, 1202 stopped, 1200 size.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.brivivex.mgffmpegdvbtdecoder.MGPlayerCallbacks")
public class ShadowMGPlayerCallbacks {
	@Implementation protected static void notifyAudioStartStreaming() { Engine.get().event(1201, 0, 0); }
	@Implementation protected static void notifyAudioStopStreaming() { Engine.get().event(1202, 0, 0); }
	@Implementation protected static void notifyVideoStartStreaming() { Engine.get().event(1203, 0, 0); }
	@Implementation protected static void notifyVideoStopStreaming() { Engine.get().event(1204, 0, 0); }
	@Implementation protected static void notifyBufferingUpdate(int percent) { }
	@Implementation protected static void notifyError(int errorCode) { }
	@Implementation protected static void notifyVideoSizeChanged(int width, int height) { Engine.get().event(1200, width, height); }
}
