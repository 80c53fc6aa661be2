/*
 * Makes the view visible again and gives it new params: 600 wide and the full parent height,
 * aligned to the parent's right edge. Its 56-pixel top margin matches the top offset of the
 * split-screen player.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class RightSideLandscapeSplitScreenLayout implements LayoutCoordinator {
	
	public static final RightSideLandscapeSplitScreenLayout newInstance() {
		return new RightSideLandscapeSplitScreenLayout();
	}

	public void ApplyLayout(View v_LF_RightSidePlate) {
		if (v_LF_RightSidePlate != null) {
			// Needed because the full-screen layout leaves this view GONE.
			v_LF_RightSidePlate.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams params_RightSidePlate;
			
			params_RightSidePlate = new RelativeLayout.LayoutParams(600, RelativeLayout.LayoutParams.MATCH_PARENT);
			params_RightSidePlate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params_RightSidePlate.setMargins(0, 56, 0, 0);
			v_LF_RightSidePlate.setLayoutParams(params_RightSidePlate);
		}		
	}
}
