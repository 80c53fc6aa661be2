package com.fenlavo;

/**
 * A question put to the user. onQuery returns 0 when the answer comes later through the listener,
 * -1 when it cannot ask, or the answer itself.
 */
public class DecisionQuery {
	public interface AcquireQuery {
		/**
		 * Only a return of 0 means resListener is called later with the answer.
		 */
		int onQuery(OnResultListener resListener);
	}

	public interface OnResultListener {
		void onResult(int resCode);
	}
}
