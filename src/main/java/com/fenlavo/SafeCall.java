package com.fenlavo;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View calls that do nothing when the view (or handler) is missing, so optional layout parts can be
 * left out.
 */
public class SafeCall {
	public static void setText(TextView view, CharSequence text) {
		// A missing view is skipped, so a layout may leave this view out.
		if (view != null) view.setText(text);
	}

	/**
	 * A resource id of 0 means the string was not found, and the text is left as it is.
	 */
	public static void setText(TextView view, int resId) {
		// Unlike setText with a CharSequence, a 0 id keeps the current text.
		if (view != null && resId != 0) view.setText(resId);
	}

	public static void setVisibility(View view, int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE.
		if (view != null) view.setVisibility(visibility);
	}

	public static void setEnabled(View view, boolean enabled) {
		if (view != null) view.setEnabled(enabled);
	}

	public static void setMax(ProgressBar bar, int max) {
		if (bar != null) bar.setMax(max);
	}

	public static void setProgress(ProgressBar bar, int progress) {
		if (bar != null) bar.setProgress(progress);
	}

	public static void setChecked(CompoundButton button, boolean checked) {
		if (button != null) button.setChecked(checked);
	}

	public static void setPressed(View view, boolean pressed) {
		if (view != null) view.setPressed(pressed);
	}

	public static void setTag(View view, Object tag) {
		if (view != null) view.setTag(tag);
	}

	public static Object getTag(View view) {
		// null both for a missing view and for a view with no tag.
		return (view != null) ? view.getTag() : null;
	}

	public static void setOnClickListener(View view, View.OnClickListener listener) {
		if (view != null) view.setOnClickListener(listener);
	}

	/**
	 * Returns true when the handler consumed the message; false with no handler.
	 */
	public static boolean handleMessage(MessageHandler handler, Message msg) {
		// The && keeps a null handler from being called.
		return (handler != null) && handler.handleMessage(msg);
	}

	public static void startImageViewAnimation(Context context, ImageView view, int animResId) {
		// Needs all three: a missing context, a missing view or a 0 id starts nothing.
		if (context != null && view != null && animResId != 0)
			view.startAnimation(AnimationUtils.loadAnimation(context, animResId));
	}

	public static void stopImageViewAnimation(ImageView view) {
		// Stops an animation started by startImageViewAnimation.
		if (view != null) view.clearAnimation();
	}
}
