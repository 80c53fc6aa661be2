/*
 * Hides the info plate in landscape full screen with GONE, so it takes no layout space; a null
 * view is ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class IPlateLandscapeFullScreenLayout implements LayoutCoordinator {

	public static final IPlateLandscapeFullScreenLayout newInstance() {
		return new IPlateLandscapeFullScreenLayout();
	}

	@Override
	public void ApplyLayout(View view) {
		if( view != null ) {
			view.setVisibility(View.GONE);
		}
	}
}
