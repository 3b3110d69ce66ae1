/*
 * Pay-button handler that dismisses its dialog, restores ClickGuard's enabled state to its default
 * and sends the PaymentHandler to the payment request step.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.util.ClickGuard;

class RetryPaymentListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	RetryPaymentListener(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int p1) {
		dialog.dismiss();
		ClickGuard.setEnabled(ClickGuard.getDefaultEnabled());
		owner.goToStep(PaymentHandler.STEP_REQUEST_PAYMENT);  // 5300
	}
}
