package com.fenlavo;

import java.util.List;

/**
 * toString prints the list set by setListToPrint, for the log.
 */
public class PrintableListObject {
	private List<?> listToPrint;

	protected void setListToPrint(List<?> list) {
		listToPrint = list;
	}

	@Override
	public String toString() {
		// Prints "null" after the class name when no list was set.
		return getClass().getSimpleName() + " " + listToPrint;
	}
}
