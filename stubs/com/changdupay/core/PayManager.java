package com.changdupay.core;

import android.util.SparseArray;

/**
 * Stand-in for the payment SDK's manager (com.changdupay, not available).
 * It only keeps the listeners the app registers. No payment can happen through it:
 * billing stays unpaid, so listeners only ever hear RESULT_UNPAID.
 */
public enum PayManager {
	INSTANCE;

	/** Result callback the app registers for one kind of payment. */
	public interface PayListener {
		void onPayResult(int resultCode, String message);
	}

	/** The kind of payment the app registers its listener for: recharging the account. */
	public static final int TYPE_RECHARGE = 1;
	/** The answer every payment gets here: nothing was paid. */
	public static final int RESULT_UNPAID = -1;

	private final SparseArray<PayListener> listeners = new SparseArray<PayListener>();

	public void setListener(int type, PayListener listener) {
		listeners.put(type, listener);
	}

	/** Tells the listener of that kind how a payment ended. */
	public void notifyResult(int type, int resultCode, String message) {
		PayListener listener = listeners.get(type);
		if (listener != null) {
			listener.onPayResult(resultCode, message);
		}
	}
}
