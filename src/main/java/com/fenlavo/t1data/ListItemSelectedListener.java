package com.fenlavo.t1data;

/**
 * Told when an item of a list becomes the selected one.
 */
public interface ListItemSelectedListener {
	/**
	 * arg's type is set by the list that calls it.
	 */
	void onSelected(Object arg);
}
