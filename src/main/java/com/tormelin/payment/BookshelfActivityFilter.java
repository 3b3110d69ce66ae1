/*
 * Activity-stack filter that accepts an activity only when it is non-null and its type is
 * bookshelf; every other type and null are rejected.
 */
package com.tormelin.payment;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class BookshelfActivityFilter implements ActivityStack.ActivityFilter {
    final PurchaseHintActivity activity;

    BookshelfActivityFilter(PurchaseHintActivity purchaseHintActivity) {
        activity = purchaseHintActivity;
    }

    @Override
    public boolean accept(BaseActivity act) {
        return act != null && act.getActivityType() == BaseActivity.ActivityType.bookshelf;
    }
}
