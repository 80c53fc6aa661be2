package com.fenlavo.T1Honeycomb.core;

import android.view.View;

/**
 * Lays out one part of the main screen for one orientation and screen mode.
 */
public interface LayoutCoordinator {
	/**
	 * v is the view of the part this coordinator lays out.
	 */
	void ApplyLayout(View v);
}
