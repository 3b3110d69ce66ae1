package com.tormelin.changdulib.parser.ndb;

/**
 * Receives the result of a background job.
 */
public abstract class ResultCallback<T> {

	public abstract void onResult(T result);

	/** The job failed; by default nothing happens. */
	public void onFailed() {
	}
}
