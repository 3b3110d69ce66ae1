package com.changdupay.core;

import android.util.SparseArray;

/**
 * Stand-in for the payment SDK's manager (com.changdupay, not available).
 * It only keeps the listeners the app registers. No payment can happen through it:
 * billing stays unpaid, so no listener is ever told of a completed payment.
 */
public enum PayManager {
	INSTANCE;

	/** Result callback the app registers for one kind of payment. */
	public interface PayListener {
		void onPayResult(int resultCode, String message);
	}

	private final SparseArray<PayListener> listeners = new SparseArray<PayListener>();

	public void setListener(int type, PayListener listener) {
		listeners.put(type, listener);
	}
}
