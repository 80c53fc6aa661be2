/*
 * Makes the view visible and places it as a 680 by 480 block, centred horizontally against the
 * parent's bottom edge with no margins. This differs from the landscape variant, which gives a
 * full-height strip on the right.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class RightSidePortraitSplitScreenLayout  implements LayoutCoordinator {

	public static final RightSidePortraitSplitScreenLayout newInstance() {
		return new RightSidePortraitSplitScreenLayout();
	}
	
	public void ApplyLayout(View v_LF_RightSidePlate) {
		if (v_LF_RightSidePlate != null) {
			// Visibility is reset here because the full-screen portrait layout sets this view to
			// GONE.
			v_LF_RightSidePlate.setVisibility(View.VISIBLE);
			
			// RightSideLandscapeSplitScreenLayout とは異なる
			
			RelativeLayout.LayoutParams params_RightSidePlate;
			
			params_RightSidePlate = new RelativeLayout.LayoutParams(680, 480);
			params_RightSidePlate.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params_RightSidePlate.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_RightSidePlate.setMargins(0, 0, 0, 0);
			v_LF_RightSidePlate.setLayoutParams(params_RightSidePlate);
		}
	}
}
