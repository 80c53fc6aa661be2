/*
 * Static helpers for the window, sleeping, time text and ending the process.
 */
package com.fenlavo;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Date;

public class Util {
	/**
	 * Keeps the screen on while the activity's window is shown.
	 */
	public static void disableScreenOff(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void Sleep(long milliSecond) {
		try {
			// An interrupt ends the sleep early and is swallowed.
			Thread.sleep(milliSecond);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * "HH:MM:SS"; 3725000 ms gives "01:02:05".
	 */
	public static String getDurationHMSString(long milliSecond) {
		long sec = milliSecond / 1000;
		// Hours do not wrap at 24: 90000000 ms gives "25:00:00"; leftover milliseconds are
		// dropped.
		return String.format("%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}

	/**
	 * "HH:mm" in the local time zone.
	 */
	@SuppressWarnings("deprecation")
	public static String getHMString(Date date) {
		return String.format("%02d:%02d", date.getHours(), date.getMinutes());
	}

	public static void forceKillApplication(Activity activity) {
		// Moves the task back and finishes the activity before killing its own process.
		activity.moveTaskToBack(true);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
