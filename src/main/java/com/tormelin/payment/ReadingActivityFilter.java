/*
 * Activity-stack filter that accepts activities of type magazine_online or text_view. A null
 * activity and every other type are rejected, and the held PurchaseHintActivity plays no part in
 * the test.
 */
package com.tormelin.payment;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class ReadingActivityFilter implements ActivityStack.ActivityFilter {
    final PurchaseHintActivity activity;

    ReadingActivityFilter(PurchaseHintActivity purchaseHintActivity) {
        activity = purchaseHintActivity;
    }

    @Override
    public boolean accept(BaseActivity act) {
        boolean result = false;
        if (act != null) {
            BaseActivity.ActivityType type = act.getActivityType();
            result = (type == BaseActivity.ActivityType.magazine_online || type == BaseActivity.ActivityType.text_view);
        }

        return result;
    }
}
