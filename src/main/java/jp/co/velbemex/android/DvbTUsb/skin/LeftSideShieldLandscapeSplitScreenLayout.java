/*
 * Resizes the view's existing RelativeLayout parameters to 640 pixels wide and the full parent
 * height, keeping their rules and margins; a null view is ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

/**
 *  左パネルの背景設定
 */
public class LeftSideShieldLandscapeSplitScreenLayout implements
		LayoutCoordinator {

	public static final LeftSideShieldLandscapeSplitScreenLayout newInstance() {
		return new LeftSideShieldLandscapeSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View v_LF_LeftSideShield) {
		if (v_LF_LeftSideShield != null) {
			RelativeLayout.LayoutParams params_Shield;
			
			// The view must already carry RelativeLayout.LayoutParams, or the cast throws. The
			// width of 640 equals the player width set by
			// PlayerFragmentLandscapeSplitScreenLayout.
			params_Shield = (RelativeLayout.LayoutParams) v_LF_LeftSideShield.getLayoutParams();
			params_Shield.width = 640;
			params_Shield.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			v_LF_LeftSideShield.setLayoutParams(params_Shield);
		}
	}
}
