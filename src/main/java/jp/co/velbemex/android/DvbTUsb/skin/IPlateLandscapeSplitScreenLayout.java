/*
 * Shows the info plate in landscape split screen at a fixed size, anchored to the parent's
 * bottom-left corner; a null view is ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class IPlateLandscapeSplitScreenLayout implements LayoutCoordinator {

	public static final IPlateLandscapeSplitScreenLayout newInstance() {
		return new IPlateLandscapeSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View view) {
		if( view != null ) {
			view.setVisibility(View.VISIBLE);

			// Width 620 and height 216 are pixels, and the 20 margin is on the left only; these
			// replace any earlier layout params.
			RelativeLayout.LayoutParams iPlateLayout = new RelativeLayout.LayoutParams(620, 216);
			iPlateLayout.setMargins(20, 0, 0, 0);
			iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iPlateLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			view.setLayoutParams(iPlateLayout);
		}
	}
}
