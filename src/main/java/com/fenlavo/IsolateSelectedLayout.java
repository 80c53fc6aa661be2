package com.fenlavo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a button inside a list row and keeps the row's pressed and selected state away from it.
 */
public class IsolateSelectedLayout extends FrameLayout {
	public IsolateSelectedLayout(Context context) {
		super(context);
	}

	public IsolateSelectedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Left empty, so a press on the row never reaches the child button.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	/**
	 * Left empty, so the row's selected state never reaches the child either.
	 */
	@Override
	public void dispatchSetSelected(boolean selected) {
	}
}
