/*
 * Shows the given view and pins it as a 640 by 216 block, centred horizontally at the parent's top
 * and pushed down 536 pixels. 536 is the 56-pixel top margin plus the 480-pixel height that
 * PlayerFragmentPortraitSplitScreenLayout gives the player, so this block starts right under the
 * player.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;

public class IPlatePortraitSplitScreenLayout implements LayoutCoordinator {
	
	public static final IPlatePortraitSplitScreenLayout newInstance() {
		return new IPlatePortraitSplitScreenLayout();
	}
	
	public void ApplyLayout(View v_LF_IPlate) {
		if (v_LF_IPlate != null) {
			v_LF_IPlate.setVisibility(View.VISIBLE);
		
			// 重複領域とする横向きプレイヤー画面セットのサイズ (この値自身も必要) を設定して下さい
			RelativeLayout.LayoutParams params_IPlate;
			
			params_IPlate = new RelativeLayout.LayoutParams(640, 216);
			params_IPlate.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params_IPlate.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_IPlate.setMargins(0, 536, 0, 0);
			v_LF_IPlate.setLayoutParams(params_IPlate);
		}		
	}
}
