/*
 * Confirm-button handler that dismisses its dialog and sends the PaymentHandler to the
 * error-result step, where onPayFailed reports the stored result.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class ErrorRetryListener implements DialogInterface.OnClickListener {
	final PaymentHandler owner;

	ErrorRetryListener(PaymentHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int p2) {
		dialog.dismiss();
		owner.goToStep(PaymentHandler.STEP_ERROR_RESULT); // 4900
	}
}
