/*
 * Holds a native parameter list: assign passes a string in, getString reads a value by name, and
 * finalize frees the list through delete.
 */
package com.fenlavo.brengine;

public class ParamList {
	//////////////
	// members
	//////////////
	protected int nativeHandle;

	//////////////
	// native functions
	//////////////

	@Override
	protected void finalize() throws Throwable {
		delete();
		super.finalize();
	}

	public native boolean assign(String str);
	public native boolean delete();

	public native String getString(String name);

}
