package com.melneza.demuxplayer;

/**
 * Lends out the YUVReader; each non-null acquire() is followed by release().
 */
interface YUVReaderOwner {
	/**
	 * A null result means nothing is lent, and release() is then skipped.
	 */
	YUVReader acquire();

	void release();
}
