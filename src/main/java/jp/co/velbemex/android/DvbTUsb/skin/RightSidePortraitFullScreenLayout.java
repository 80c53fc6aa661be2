/*
 * Hides the given view with GONE, so it takes up no layout space; a null view is ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class RightSidePortraitFullScreenLayout implements LayoutCoordinator {

	public static final RightSidePortraitFullScreenLayout newInstance() {
		return new RightSidePortraitFullScreenLayout();
	}
	
	public void ApplyLayout(View v_LF_RightSidePlate) {
		if (v_LF_RightSidePlate != null) {
			v_LF_RightSidePlate.setVisibility(View.GONE);
		}
	}
}
