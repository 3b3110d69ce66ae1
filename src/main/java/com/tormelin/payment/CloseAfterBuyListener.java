/*
 * Button handler that posts message 43, MSG_CALLBACK in PaymentResultHandler, so that handler's
 * callback runs on its message thread.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class CloseAfterBuyListener implements DialogInterface.OnClickListener {
	final PaymentResultHandler owner;

	CloseAfterBuyListener(PaymentResultHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int w) {
		PaymentResultHandler owner = this.owner;
		owner.messageHandler.sendEmptyMessage(43);
	}
}
