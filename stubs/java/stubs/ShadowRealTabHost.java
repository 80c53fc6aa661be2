/*
 * Stand-in for the host, not the product: Robolectric replaces TabHost with a fake that shows no
 * tabs. These shadows implement nothing, so TabHost and its TabSpec run Android's own code, as on
 * a device.
 */
package stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
