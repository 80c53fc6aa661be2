/*
 * Stretches the player view over its whole parent with no margins and the landscape background. It
 * then makes the video container inside the player fill it too; that container is reached through
 * the holder stored in the view's tag.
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
public class PlayerFragmentLandscapeFullScreenLayout implements LayoutCoordinator {
	
	public static final PlayerFragmentLandscapeFullScreenLayout newInstance() {
		return new PlayerFragmentLandscapeFullScreenLayout();
	}
	
	public void ApplyLayout(View v_FRG_Player) {
		if (v_FRG_Player != null) {
			
			PlayerFragmentCore.ViewHolder 	viewHolder;
			
			// The tag must hold a PlayerFragmentCore.ViewHolder: another type fails this cast, and
			// null fails at the container access below.
			viewHolder = (PlayerFragmentCore.ViewHolder) v_FRG_Player.getTag();
			
			RelativeLayout.LayoutParams params_Fragment;
			RelativeLayout.LayoutParams params_VideoScreenParent;
			
			// Fresh params carry no rules, so alignment left behind by a split-screen layout is
			// dropped.
			params_Fragment = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params_Fragment.setMargins(0, 0, 0, 0);
			v_FRG_Player.setLayoutParams(params_Fragment);
			v_FRG_Player.setBackgroundResource(R.drawable.bg_landscape);
			
			params_VideoScreenParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			viewHolder.layFRM_VideoScreenParent.setLayoutParams(params_VideoScreenParent);
		}
	}
}
