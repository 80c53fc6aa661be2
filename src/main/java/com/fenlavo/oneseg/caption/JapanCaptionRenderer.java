/*
 * Renders decoded caption text in a TextView placed in a parent container and blanks it once a set
 * number of seconds pass without a new render. showCaption decodes bytes through
 * ARIBString.arrayToString and, like clearCaption, posts a message. That message's handler runs on
 * the looper of the constructing thread, where it sets the text and reloads the countdown. The
 * thread launched by start decrements the countdown about once per second and clears at zero; stop
 * ends the thread, and Destroy also detaches the view.
 */
package com.fenlavo.oneseg.caption;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavo.brengine.ARIBString;

public class JapanCaptionRenderer {
    static final String TAG = "JapanCaptionRenderer";
    private TextView captionView;
    private String captionString;

    private int secondCounter;
    private int lastRenderCounter;
    private int autoClearTime;

    private boolean isPaused;
    private boolean terminateClear;
    private ViewGroup parentView;

    private Handler captionHandler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (JapanCaptionRenderer.this) {
                if (captionView != null) captionView.setText(captionString);
                // Every render, including an empty one from clearCaption, restarts the countdown;
                // at the default of 20 the text stays about 20 seconds.
                lastRenderCounter = autoClearTime;
            }
        }
    };

    private Runnable captionClear = new Runnable() {
        public void run() {
            secondCounter = 0;
            while (!terminateClear) {
                // Four 0.25 sec sleeps make one second, so lastRenderCounter counts down in
                // seconds.
                if (secondCounter++ >= 3) {
                    secondCounter = 0;
                    synchronized (JapanCaptionRenderer.this) {
                        if (captionView != null) {
                            // lastRenderCounter is counted down once every four 0.25 sec loops;
                            // the caption is cleared when it runs out.
                            if (!isPaused && captionView.getText() != "" && 0 >= --lastRenderCounter)
                                clearCaption();
                        }
                    }
                }

                // Sleep for 0.25 sec
                try {
                    Thread.sleep(1000 / 4);
                } catch (InterruptedException e) {
                    // Interruption is logged and the loop carries on; only terminateClear stops
                    // it.
                    e.printStackTrace();
                }
            }
        }
    };

    public JapanCaptionRenderer(Context parentContext, ViewGroup parentContainer, Object language) {
        captionView = new TextView(parentContext);
        captionView.setCursorVisible(false);
        captionView.setTag(language);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        // (NOTE) Every TextView are overlapped to occupy a same size.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        captionView.setLayoutParams(fl);
        captionView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // (NOTE) This is to show only 3 lines in the embedded caption view.
        captionView.setMaxLines(3);
        // (NOTE) Remember the parent view to use in removing child widgets
        parentView = parentContainer;
        parentView.addView(captionView);

        autoClearTime = 20;
    }

    /**
     * stop runs first; the null set under the lock is seen by the handler and the loop, which then
     * leave the view alone.
     */
    public void Destroy() {
        stop();
        synchronized (this) {
            parentView.removeView(captionView);
            captionView = null;
        }
    }

    public void start() {
        captionString = "";
        captionView.setText("");
        // Reset before launching so the new thread's loop is entered; every call launches another
        // thread.
        terminateClear = false;
        (new Thread(captionClear)).start();
    }

    public void stop() {
        captionString = "";
        captionView.setText("");
        // The thread exits after finishing its current sleep of up to 0.25 s.
        terminateClear = true;
    }

    public void pause() {    
        // Suspends only the countdown; new captions are still shown.
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    public void showCaption(byte[] data) {
        // Decoded now, but the handler shows whatever captionString holds when its message is
        // processed.
        captionString = ARIBString.arrayToString(data);

        Message msg = captionHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = 0;
        msg.arg2 = 0;
        captionHandler.sendMessage(msg);
    }

    public void clearCaption() {
        // Goes through the handler too, so clearing also reloads the countdown.
        captionString = "";

        Message msg = captionHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = 0;
        msg.arg2 = 0;
        captionHandler.sendMessage(msg);
    }

    public void setAutoClearTime(int seconds) {
        // Not applied to the running countdown until the next render reloads it.
        autoClearTime = seconds;
    }

    public int getAutoClearTime() {
        return autoClearTime;
    }
}
