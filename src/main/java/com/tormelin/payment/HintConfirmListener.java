/*
 * Dialog button handler that advances the PaymentHandler to step 5200, then dismisses the dialog.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class HintConfirmListener implements DialogInterface.OnClickListener {

	final PaymentHandler controller;

	HintConfirmListener(PaymentHandler controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.goToStep(5200);
		dialog.dismiss();
	}

}
