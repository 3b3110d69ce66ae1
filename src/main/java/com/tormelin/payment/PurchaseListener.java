/*
 * Purchase-button handler that posts message 12, MSG_PURCHASE_CLICKED, to its
 * PaymentResultHandler's message handler.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class PurchaseListener implements DialogInterface.OnClickListener {
	final PaymentResultHandler owner;

	PurchaseListener(PaymentResultHandler handler) {
		owner = handler;
	}
	
	@Override
	public void onClick(DialogInterface d, int w) {
		owner.messageHandler.sendEmptyMessage(12);
	}
}
