/*
 * Input check for the password prompt that accepts any non-null, non-empty string and rejects null
 * or empty input.
 */
package com.tormelin.payment;

class PasswordValidator implements PromptDialog.InputValidator {
	final PaymentResultHandler owner;

	PasswordValidator(PaymentResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public boolean validate(String password) {
		if (password == null || password.length() <= 0) {
			return false;
		}
		
		return true;
	}
}
