/*
 * Recharge failure callback that sends the PaymentHandler to step 4900, where onPayFailed receives
 * the stored result.
 */
package com.tormelin.payment;

import com.tormelin.zone.purchase.RechargeHelper;

class ErrorStepCallback implements RechargeHelper.FailCallback {
	final PaymentHandler owner;

	ErrorStepCallback(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onFailed() {
		owner.goToStep(PaymentHandler.STEP_ERROR_RESULT);
	}
}
