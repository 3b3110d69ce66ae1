package com.tormelin.changdulib.parser.ndb;

/**
 * Receives the result of a background job.
 */
public abstract class ResultCallback<T> {

	public abstract void onResult(T result);
}
