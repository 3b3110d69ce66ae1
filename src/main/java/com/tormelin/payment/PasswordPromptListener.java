/*
 * Purchase-button handler that posts message 22, MSG_PASSWORD_PROMPT, which makes
 * PaymentResultHandler show the payment password prompt.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class PasswordPromptListener implements DialogInterface.OnClickListener {
	final PaymentResultHandler owner;

	PasswordPromptListener(PaymentResultHandler handler) {
		owner = handler;
	}

	@Override
	public void onClick(DialogInterface d, int w) {
		owner.messageHandler.sendMessage(owner.messageHandler
				.obtainMessage(22));
	}
}
