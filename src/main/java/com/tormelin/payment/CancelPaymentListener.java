/*
 * Handles the cancel button of a PaymentDialog by asking the dialog's background wait thread to
 * cancel when it exists and is still running.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class CancelPaymentListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int p2) {
		PaymentDialog paymentDialog = (PaymentDialog) dialog;
		PaymentDialog.WaitThread waitThread = paymentDialog.waitThread;
		if (waitThread != null && waitThread.isAlive()) {
			paymentDialog.waitThread.cancel();
		}
	}
}
