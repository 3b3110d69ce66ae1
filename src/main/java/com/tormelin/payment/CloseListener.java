/*
 * Close-button handler that posts message 43 to its PaymentResultHandler, which then invokes the
 * action's callback.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {
	final PaymentResultHandler owner;

	CloseListener(PaymentResultHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface d, int w) {
		owner.messageHandler.sendEmptyMessage(43);
	}
}
