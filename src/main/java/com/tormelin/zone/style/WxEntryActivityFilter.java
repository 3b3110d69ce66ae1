/*
 * Activity-stack filter that matches an activity of type wx_entry and rejects null.
 * ShareCompleteListener uses it to find the activity it closes after a successful share.
 */
package com.tormelin.zone.style;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

 class WxEntryActivityFilter implements ActivityStack.ActivityFilter {
    final ShareCompleteListener listener;

	WxEntryActivityFilter(ShareCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean accept(BaseActivity act) {
		boolean result = false;
		if (act != null) {
			result = act.getActivityType() == BaseActivity.ActivityType.wx_entry;
		}
		return result;
	}
}
