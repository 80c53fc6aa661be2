/*
 * Tracks whether the activity is out of the foreground. onPause sets the flag and onResume clears
 * it, each after the superclass call, so subclasses can poll isScreenNotVisible. The flag starts
 * false before the first onResume.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;

import com.fenlavo.SLogger;

/**
 *　Activity を継承かつ、画面ロックやHOMEボタンでOFFになっているかどうかを、
 * 特に意識せず検知したい Activity は、これを継承して下さい。
 *
 */
public class NotVisibleSensingActivity extends Activity {
	public static final String TAG = "ScreenOffReceivinActivity";

	private boolean bScreenNotVisible = false;

	@Override
	protected void onPause() {
		SLogger.FUNCTION_START(TAG);
		super.onPause();
		setScreenNotVisible(true);
		SLogger.FUNCTION_RETURN(TAG);
	}

	@Override
	protected void onResume() {
		SLogger.FUNCTION_START(TAG);
		super.onResume();
		setScreenNotVisible(false);
		SLogger.FUNCTION_RETURN(TAG);
	}

	private void setScreenNotVisible(boolean bScreenNotVisible) {
		this.bScreenNotVisible = bScreenNotVisible;
	}

	public boolean isScreenNotVisible() {
		return bScreenNotVisible;
	}
}
