/*
 * Stand-in, not the product: the natives of com.melneza.demuxplayer.DemuxPlayerConfig (libmgone):
 * the player's profile, DVB-T here.
 */
package stubs;

import com.melneza.demuxplayer.DemuxPlayerConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DemuxPlayerConfig.class)
public class ShadowDemuxPlayerConfig {
	private static int profile = DemuxPlayerConfig.DVBT;

	@Implementation public static int JNIgetProfile() { return profile; }

	@Implementation
	public static int JNIsetProfile(int newProfile) {
		profile = newProfile;
		return profile;
	}

	@Implementation public static boolean JNIhasNEON() { return false; }
}
