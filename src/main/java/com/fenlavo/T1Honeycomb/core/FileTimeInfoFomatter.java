package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.t1data.FileProgram;

/**
 * Text for a recording's time line in the file list.
 */
public interface FileTimeInfoFomatter {
	/**
	 * fileProgram is the recording whose time line is formatted.
	 */
	String format(FileProgram fileProgram);
}
