/*
 * Stand-in, not the product: the natives of com.melneza.demuxplayer.MelnezaNativePlayer (libmgone).
 * A Robolectric shadow: start, end, pause and restart go to the Decoder stand-in; the one-seg
 * calls (tune, EPG, remote keys) have nothing to do for DVB-T.
 */
package stubs;

import com.melneza.demuxplayer.MelnezaNativePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MelnezaNativePlayer.class)
public class ShadowMelnezaNativePlayer extends org.robolectric.shadows.ShadowGLSurfaceView {
	@RealObject private MelnezaNativePlayer player;

	@Implementation protected static void NDKsetPackageName(String packageName) { }
	@Implementation protected static void NDKtune(int frequency) { }
	@Implementation protected static int NDKsetStoragePath(String path) { return 0; }
	@Implementation protected static String NDKgetVersion() { return "stand-in"; }
	@Implementation protected void NDKupdateEPG() { }
	@Implementation protected long NDKgetAirTime() { return Engine.get().airTime(); }
	@Implementation protected int NDKgetRemoteKeyID() { return 0; }
	@Implementation protected void NDKpause(boolean pause) { Decoder.setPaused(pause); }
	@Implementation protected void NDKend() { Decoder.ended(player); }
	@Implementation protected void NDKstart() { Decoder.started(player); }
	@Implementation protected void NDKrestart() { Decoder.restarted(); }
	@Implementation protected void NDKselectAudio(int which) { }
	@Implementation protected void NDKselectAspectRatio(int aspectRatio) { }
	@Implementation protected void NDKresetClock() { }
}
