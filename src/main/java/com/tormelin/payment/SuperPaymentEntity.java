package com.tormelin.payment;

import android.text.TextUtils;

import com.tormelin.util.ClickGuard;

public abstract class SuperPaymentEntity implements PaymentEntity {

	/**
	 * Uses itemId when it is non-empty. Otherwise it takes the second "_" segment of the
	 * description, e.g. "a_123_b" gives "123". Returns null when neither applies.
	 */
	@Override
	public String getResourceId() {
		String resId = null;
		
		if (TextUtils.isEmpty(getItemId())) {
			if (!TextUtils.isEmpty(getItemDescription())) {
				String[] array = getItemDescription().split("_");
				if (array != null && array.length > 1) {
					String cover = array[1];
					resId = cover;
				}
			}
		} else {
			resId = getItemId();
		}
		
		return resId;
	}

	@Override
	public long getResourceIdValue() {
		// -1 is the fallback passed to ClickGuard.parseLong.
		return ClickGuard.parseLong(getResourceId(), -1L);
	}
}
