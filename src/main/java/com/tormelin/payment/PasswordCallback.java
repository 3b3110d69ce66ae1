/*
 * Receives the text typed into the password prompt and, when it is not null, posts it as message
 * 23 with the password as obj to PaymentResultHandler's message handler.
 */
package com.tormelin.payment;

import com.tormelin.changdulib.parser.ndb.ResultCallback;

class PasswordCallback extends ResultCallback {
	final PaymentResultHandler owner;

	PasswordCallback(PaymentResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Object object) {
		String password = (String) object;
		onPasswordEntered(password);
	}

	public void onPasswordEntered(String password) {
		if (password != null) {
			owner.messageHandler.sendMessage(
            		owner.messageHandler.obtainMessage(23, password));
		}
	}
}
