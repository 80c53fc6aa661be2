/*
 * Holds a channel's type and name as two package-private strings.
 */
package jp.co.velbemex.android.DvbTUsb.ChannelScan;

class MyChannelInfo {

	String channelType;
	
	String channelName;
	
}
