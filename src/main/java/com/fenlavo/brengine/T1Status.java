/*
 * Holder passed to BREngine.getStatus for the native side to fill with mode, error details, signal
 * and battery levels, and connection, tune, play, record and scan flags.
 */
package com.fenlavo.brengine;

public class T1Status {
	public int	mode;
	public int	extraErrorCode;
	public int	signalLevel;
	public int	batteryLevel;

	public T1Error engineError;

	public boolean 	isConnected;
	public boolean 	isTuned;
	public boolean 	isPlaying;
	public boolean 	isRecording;
	public boolean 	isPaused;
	public boolean 	isScanning;
	public boolean 	isScanPaused;
	
}
