/*
 * The callback each registered activity implements so the manager can close it.
 */
package jp.co.velbemex.android.DvbTUsb;

public interface CentralizedActivityFinish {

	void finishActivity();

}
