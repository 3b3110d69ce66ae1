package com.tormelin.payment.exception;

/**
 * The action needs a signed-in user.
 */
public class NotLoggedInException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NotLoggedInException() {
		super();
	}
}
