/*
 * Puts the player as a 640 by 480 block, centred horizontally at the parent's top with a 56-pixel
 * top margin, on the video-area background. It sizes the video container from the tag's holder to
 * full width and 480 high at its top.
 */
package jp.co.velbemex.android.DvbTUsb.skin;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenlavo.T1Honeycomb.core.LayoutCoordinator;
import com.fenlavo.T1Honeycomb.core.PlayerFragmentCore;

import jp.co.velbemex.android.DvbTUsb.R;

/**
 *  フラグメントの背景設定
 */
public class PlayerFragmentPortraitSplitScreenLayout implements LayoutCoordinator {
	
	public static final PlayerFragmentPortraitSplitScreenLayout newInstance() {
		return new PlayerFragmentPortraitSplitScreenLayout();
	}

	public void ApplyLayout(View v_FRG_Player) {
		if (v_FRG_Player != null) {
			
			PlayerFragmentCore.ViewHolder 	viewHolder;
			
			// Precondition: the tag holds a PlayerFragmentCore.ViewHolder; otherwise the cast or
			// the container access throws.
			viewHolder = (PlayerFragmentCore.ViewHolder) v_FRG_Player.getTag();
			
			RelativeLayout.LayoutParams params_Fragment;
			RelativeLayout.LayoutParams params_VideoScreenParent;
			
			params_Fragment = new RelativeLayout.LayoutParams(640, 480);
			params_Fragment.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params_Fragment.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The block ends at 56 + 480 = 536, which is exactly where
			// IPlatePortraitSplitScreenLayout places the top of its view.
			params_Fragment.setMargins(0, 56, 0, 0);
			v_FRG_Player.setLayoutParams(params_Fragment);
			v_FRG_Player.setBackgroundResource(R.drawable.bg_video_area);
			
			params_VideoScreenParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 480);
			params_VideoScreenParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			viewHolder.layFRM_VideoScreenParent.setLayoutParams(params_VideoScreenParent);
		}
	}
}
