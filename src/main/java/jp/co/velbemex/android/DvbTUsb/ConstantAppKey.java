/*
 * Holds one public string constant for use as a lookup key.
 */
package jp.co.velbemex.android.DvbTUsb;

public class ConstantAppKey {
	final public static String KeyActivity = "app.Activity";
}
