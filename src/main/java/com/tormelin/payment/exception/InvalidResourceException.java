package com.tormelin.payment.exception;

/**
 * The action names no valid resource id and type.
 */
public class InvalidResourceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidResourceException() {
		super();
	}
}
