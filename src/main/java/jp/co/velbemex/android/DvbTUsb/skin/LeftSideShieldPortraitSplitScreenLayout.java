/*
 * Resizes the view's existing RelativeLayout parameters to the full parent width and 696 pixels
 * high, keeping their rules and margins; a null view is ignored.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

/**
 *  左パネルの背景設定
 */
public class LeftSideShieldPortraitSplitScreenLayout implements
		LayoutCoordinator {

	public static final LeftSideShieldPortraitSplitScreenLayout newInstance() {
		return new LeftSideShieldPortraitSplitScreenLayout();
	}
	
	@Override
	public void ApplyLayout(View v_LF_LeftSideShield) {
		if (v_LF_LeftSideShield != null) {
			RelativeLayout.LayoutParams params_Shield;
			
			// The view must already hold RelativeLayout.LayoutParams, or the cast throws. Handing
			// them back through setLayoutParams makes the view lay out again with the new size.
			params_Shield = (RelativeLayout.LayoutParams) v_LF_LeftSideShield.getLayoutParams();
			params_Shield.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params_Shield.height = 696;
			v_LF_LeftSideShield.setLayoutParams(params_Shield);
		}
	}
}
