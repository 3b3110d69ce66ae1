/*
 * Dialog button handler that cancels the dialog, then moves the shared PaymentHandler to step
 * 4900.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class HintCancelListener implements DialogInterface.OnClickListener {

	final PaymentHandler controller;

	HintCancelListener(PaymentHandler controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		controller.goToStep(4900);
	}

}
