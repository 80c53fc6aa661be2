package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that never takes focus, so the list row around it still gets its item clicks.
 */
public class NonFocusableImageButton extends ImageButton {
	public NonFocusableImageButton(Context context) {
		super(context);
		// Both flags are needed: focus in touch mode is set apart from plain focus.
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	public NonFocusableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}
}
