/*
 * Makes the player fill its parent, vertically centred, with no margins and the portrait
 * background. The video container, taken from the holder in the view's tag, is made to fill the
 * player and is also vertically centred.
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
public class PlayerFragmentPortraitFullScreenLayout  implements LayoutCoordinator {
	
	public static final PlayerFragmentPortraitFullScreenLayout newInstance() {
		return new PlayerFragmentPortraitFullScreenLayout();
	}

	public void ApplyLayout(View v_FRG_Player) {
		if (v_FRG_Player != null) {
			
			PlayerFragmentCore.ViewHolder 	viewHolder;
			
			// The tag must be a PlayerFragmentCore.ViewHolder: a different type fails the cast,
			// and null fails when the container is reached.
			viewHolder = (PlayerFragmentCore.ViewHolder) v_FRG_Player.getTag();
			
			RelativeLayout.LayoutParams params_Fragment;
			RelativeLayout.LayoutParams params_VideoScreenParent;
			
			// New params start without rules, so the top or horizontal alignment set by the
			// split-screen layouts does not carry over.
			params_Fragment = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params_Fragment.addRule(RelativeLayout.CENTER_VERTICAL);
			params_Fragment.setMargins(0, 0, 0, 0);
			v_FRG_Player.setLayoutParams(params_Fragment);
			v_FRG_Player.setBackgroundResource(R.drawable.bg_portrait);
			
			params_VideoScreenParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params_VideoScreenParent.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.layFRM_VideoScreenParent.setLayoutParams(params_VideoScreenParent);
		}
	}
}
