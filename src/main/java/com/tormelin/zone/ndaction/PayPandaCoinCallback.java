/*
 * Payment callback that refreshes the action's styled views in the WebView when the payment
 * starts, when it begins and when a result arrives. canPay always returns false, and a failed
 * payment does nothing.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.common.ResultMessage;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;

class PayPandaCoinCallback extends
		PaymentHandler {
	private final WebView view;
	final PayPandaCoinNdAction action;

	@Override
	public boolean canPay(
			PaymentEntity paymentEntity) {
		
		return false;
	}

	@Override
	public void onPayResult(ResultMessage resultMessage,
			PaymentEntity rechargePandaCoinEntity) {
		action.refreshStyleActivities(view);
	}

	@Override
	public void onPayFailed(ResultMessage resultMessage,
			PaymentEntity paymentEntity) {
		
	}

	@Override
	public void onPayBegin(
			PaymentEntity paymentEntity) {
		action.refreshStyleActivities(view);
	}

	@Override
	public void onStart() {
		action.refreshStyleActivities(view);
	}

	/**
	 * Passes the activity and entity to PaymentHandler; view is the WebView handed to each
	 * refresh.
	 */
	PayPandaCoinCallback(PayPandaCoinNdAction action, Activity activity, 
			PaymentEntity paymentEntity, WebView view) {
		super(activity, paymentEntity);
		this.action = action;
		this.view = view;
	}

}
