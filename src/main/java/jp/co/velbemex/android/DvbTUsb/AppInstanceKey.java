/*
 * Declares an empty class with no fields or methods.
 */
package jp.co.velbemex.android.DvbTUsb;

public class AppInstanceKey {
}
