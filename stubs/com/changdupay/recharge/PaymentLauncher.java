package com.changdupay.recharge;

import android.app.Activity;

import com.changdupay.core.PayManager;

/**
 * Stand-in for the payment SDK's recharge screen (com.changdupay, not available).
 * No recharge can happen: launch opens nothing, records the call and answers unpaid.
 */
public class PaymentLauncher {
	private static int launchCount;

	/** Returns false: the recharge screen is not available, so nothing was paid; the listener hears so. */
	public static boolean launch(Activity activity) {
		launchCount++;
		PayManager.INSTANCE.notifyResult(PayManager.TYPE_RECHARGE, PayManager.RESULT_UNPAID, "unpaid");
		return false;
	}

	public static int getLaunchCount() {
		return launchCount;
	}
}
