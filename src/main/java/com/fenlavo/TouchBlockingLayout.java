/*
 * Frame layout whose single flag decides whether touches reach its children or stop here.
 */
package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Lets touches through until startBloking, then takes every touch until stopBloking.
 */
public class TouchBlockingLayout extends FrameLayout {
	private boolean blocking = false;

	public TouchBlockingLayout(Context context) {
		super(context);
	}

	public TouchBlockingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startBloking() {
		blocking = true;
	}

	public void stopBloking() {
		blocking = false;
	}

	/**
	 * Returning true takes the gesture from the children, so they get no more of it while
	 * blocking.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return blocking;
	}

	/**
	 * Returning true consumes the touch so it does not fall through to views behind this layout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return blocking;
	}
}
