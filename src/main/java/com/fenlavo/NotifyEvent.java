/*
 * Callback that is handed one object and returns an object to its caller.
 */
package com.fenlavo;

public interface NotifyEvent {
	Object onEvent(Object param);
}
