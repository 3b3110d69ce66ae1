package com.tormelin.payment.exception;

/**
 * The action has no source name.
 */
public class MissingSourceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MissingSourceException() {
		super();
	}
}
