/*
 * Shows the tuner's signal strength as a status-bar notification that the user cannot clear, and
 * refreshes it every five seconds. createSignalStatus must run first, because it fetches the
 * NotificationManager and builds the notification that the handler later updates. startGetSignal
 * then posts the first message, and the handler reposts itself with a delay while isRunning is
 * set. getSignal reads the engine, keeps the raw value in signal for the text and returns an icon
 * index. destroySignalStatus clears the flag, cancels the notification and drops pending messages.
 */
package jp.co.velbemex.android.DvbTUsb;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.SLogger;
import com.fenlavo.brengine.BREngine;

public class SignalStrengthValue {
    private static final int NOTI_ID = 0;
    private static final String TAG = "Example TV Tuner";
    private static NotificationManager notiMgr = null;
    private static String TV_SIGNAL;
    private static final int TIMER_CYCLE = 5000;
    private int currentSignal;
    private Notification notification;
    private int signal;
    private boolean isRunning = false;
    private int lastSignal;
    /**
     * Indexed by the level 0-5 that getSignal returns, and each name is looked up as a drawable in
     * the app package.
     */
    private String[] signalIcon = {"tv_signal_00", "tv_signal_01", "tv_signal_02", "tv_signal_03", "tv_signal_04", "tv_signal_05"};
    private BREngine engine = null;
    private String TV_SIGNAL_NOTIFICATION_TAG = "TV signal level noficitaion";
    private Activity ownerActivity = null;

    public SignalStrengthValue(Activity activity) {
        this.signal = 0;
        this.notification = null;
        this.ownerActivity = activity;
        TV_SIGNAL = this.ownerActivity.getString(R.string.signal_level);
        this.engine = BREngine.getInstance();
    }

    public boolean createSignalStatus() {
        try {
            notiMgr = (NotificationManager) this.ownerActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            this.currentSignal = getSignal();
            // A -1 reading has no icon, so the first notification starts at level 0.
            if (this.currentSignal < 0) {
                this.lastSignal = 0;
            } else {
                this.lastSignal = this.currentSignal;
            }
            this.notification = new Notification(this.ownerActivity.getResources().getIdentifier(this.signalIcon[this.lastSignal], "drawable", this.ownerActivity.getPackageName()), null, System.currentTimeMillis());
            if (this.signal < 0) {
                this.signal = 0;
            }
            this.notification.setLatestEventInfo(this.ownerActivity, TV_SIGNAL + this.signal, "", null);
            // Keeps the notification from being cleared by the user's clear-all.
            this.notification.flags = Notification.FLAG_NO_CLEAR;
            // The same tag and id are used here, in the handler and in destroySignalStatus, so all
            // three act on one notification.
            notiMgr.cancel(this.TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
            notiMgr.notify(this.TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, this.notification);
            SLogger.FUNCTION_RETURN(TAG, true);
            return true;
        } catch (Exception e) {
            SLogger.e(TAG, "Fail to init signal status - %s", e.getMessage());
            SLogger.FUNCTION_RETURN(TAG, false);
            return false;
        }
    }

    public void startGetSignal() {
        this.isRunning = true;
        // Message 0 is handled at once, and after that the handler schedules itself.
        this.handler.sendEmptyMessage(0);
    }

    public void destroySignalStatus() {
        this.isRunning = false;
        if (notiMgr != null) {
            notiMgr.cancel(this.TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID);
        }
        // Drops the pending delayed refresh so that nothing reposts the notification after the
        // cancel.
        this.handler.removeMessages(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A message that was already queued when destroySignalStatus ran stops here without
            // reposting.
            if (!isRunning) {
                return;
            }
            currentSignal = getSignal();
            // One -1 reading keeps the last good level and sets lastSignal to -1, and a second -1
            // in a row then finds the two equal and shows level 0. For example, readings 3, -1, -1
            // show icons 3, 3, 0.
            if (currentSignal == -1) {
                if (currentSignal == lastSignal) {
                    currentSignal = 0;
                } else {
                    currentSignal = lastSignal;
                }
                lastSignal = -1;
            } else {
                lastSignal = currentSignal;
            }
            notification.icon = ownerActivity.getResources().getIdentifier(signalIcon[currentSignal], "drawable", ownerActivity.getPackageName());
            // The text shows the raw reading, with any negative value shown as 0.
            if (signal < 0) {
                signal = 0;
            }
            notification.setLatestEventInfo(ownerActivity, TV_SIGNAL + signal, "", null);
            notiMgr.notify(TV_SIGNAL_NOTIFICATION_TAG, NOTI_ID, notification);
            // Reposting only here keeps one refresh every 5000 ms while the flag stays set.
            handler.sendEmptyMessageDelayed(0, TIMER_CYCLE);
        }
    };

    // Maps the raw strength to an icon level 0-5, or -1 for a negative reading.
    private int getSignal() {
        // Each bound is exclusive, so 81 and up gives 5, 61-80 gives 4, 41-60 gives 3, 21-40 gives
        // 2 and 1-20 gives 1. For example, a raw 55 gives 3.
        int signalStrength = this.engine.getSignalStrength();
        this.signal = signalStrength;
        if (signalStrength > 80) {
            return 5;
        }
        if (this.signal > 60) {
            return 4;
        }
        if (this.signal > 40) {
            return 3;
        }
        if (this.signal > 20) {
            return 2;
        }
        if (this.signal > 0) {
            return 1;
        }
        // Zero maps to level 0, and any negative raw value maps to -1.
        return this.signal != 0 ? -1 : 0;
    }
}
