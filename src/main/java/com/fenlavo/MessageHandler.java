package com.fenlavo;

import android.os.Message;

/**
 * SafeCall.handleMessage calls this and treats a missing handler as not consumed.
 */
public interface MessageHandler {
	/**
	 * Returns true when the message is consumed.
	 */
	boolean handleMessage(Message msg);
}
