/*
 * Stand-in, not the product: the natives of kr.co.brivivex.mgffmpegdvbtdecoder.MGFFmpegDVBTDecoder
 * (libMGFFmpegAndroid). A Robolectric shadow that passes the PES to the Decoder stand-in.
 */
package stubs;

import kr.co.brivivex.mgffmpegdvbtdecoder.MGFFmpegDVBTDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MGFFmpegDVBTDecoder.class)
public class ShadowMGFFmpegDVBTDecoder {
	@Resetter
	public static void reset() {
		Decoder.reset();
	}

	/** The PCR hooks are the engine's own; this decoder keeps no clock. */
	@Implementation
	protected static boolean ndkSetBREngineCallback(int cbGetPCR, int cbResetPCR) {
		return true;
	}

	@Implementation
	protected static boolean ndkSetAudioOnly(boolean isAudioOnly) {
		Decoder.setAudioOnly(isAudioOnly);
		return true;
	}

	@Implementation
	protected static boolean ndkTransferAudioPES(int payloadHandle, int length, boolean isUnitStart, boolean isDiscontinue) {
		Decoder.audioPes(Engine.payload(payloadHandle));
		return true;
	}

	@Implementation
	protected static boolean ndkTransferVideoPES(int payloadHandle, int length, boolean isUnitStart, boolean isDiscontinue) {
		Decoder.videoPes(Engine.payload(payloadHandle));
		return true;
	}
}
