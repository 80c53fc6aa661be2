package com.fenlavo.T1Honeycomb.core;

/**
 * A skin adapter that hands out the core object behind it.
 */
public interface CoreAccessible {
	/**
	 * Returns Object, so the caller casts it to the core type it expects.
	 */
	Object getCore();
}
