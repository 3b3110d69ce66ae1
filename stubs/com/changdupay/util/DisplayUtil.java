package com.changdupay.util;

import android.content.Context;

/**
 * Stand-in for the payment SDK's display helper (com.changdupay, not available).
 */
public class DisplayUtil {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
