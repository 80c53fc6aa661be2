/*
 * Hides the info plate in portrait full screen with GONE, so it takes no space; a null view is
 * ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class IPlatePortraitFullScreenLayout implements LayoutCoordinator {

	public static final IPlatePortraitFullScreenLayout newInstance() {
		return new IPlatePortraitFullScreenLayout();
	}

	@Override
	public void ApplyLayout(View view) {
		if( view != null ) {
			view.setVisibility( View.GONE );
		}
	}
}
