/*
 * Stand-in, not the product: the start of a run. It plugs the USB stick stand-in in (unless
 * -Dstick=out), starts SplashActivity as Android would, does the steps of -Ddo (see Host.act), and
 * prints each screen it comes to, with a PNG of it under target/screens. After the last step it
 * stops when the app has been quiet for -Didle seconds (5), or after -Dmax seconds (60).
 */
package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.co.velbemex.android.DvbTUsb.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() {
		Host host = new Host();
		host.print = true;
		host.pngFolder = new File("target/screens");
		File[] old = host.pngFolder.listFiles();
		if (old != null) for (File f : old) f.delete();
		if (!"out".equals(System.getProperty("stick"))) {
			UsbStick.plugIn();
			System.out.println("-- the USB stick is plugged in");
		}
		host.start(SplashActivity.class);
		String steps = System.getProperty("do", "");
		for (String step : steps.split(";")) {
			if (step.trim().isEmpty()) continue;
			host.runUntilQuiet(1500, 10000);
			System.out.println("> " + step.trim());
			if (!host.act(step.trim())) System.out.println("  (nothing on the screen to do that with)");
		}
		host.runUntilQuiet(Long.getLong("idle", 5) * 1000, Long.getLong("max", 60) * 1000);
		System.out.println("-- end of run");
	}
}
