/*
 * Dismisses the dialog and refreshes ZoneManager when a bookshop activity is found in the activity
 * stack. It then always asks the owner to retry its request with true.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.zone.ZoneManager;

class ShelfRedirectClickListener implements DialogInterface.OnClickListener {

    ShelfRedirectClickListener(PaymentHandler manager) {
        owner = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        BaseActivity activity = ActivityStack.getInstance().getActivity(1);

        // A bookshop at position 1 is refreshed directly. If position 1 holds magazine_online,
        // position 2 is checked for a bookshop instead. Any other case skips the refresh.
        if (activity != null && activity.getActivityType().equals(BaseActivity.ActivityType.bookshop)) {
            ZoneManager.getInstance().refresh(true);
        } else if (activity != null && activity.getActivityType().equals(BaseActivity.ActivityType.magazine_online)) {
            activity = ActivityStack.getInstance().getActivity(2);
            if (activity != null && activity.getActivityType().equals(BaseActivity.ActivityType.bookshop)) {
                ZoneManager.getInstance().refresh(true);
            }
        }

        owner.retryRequest(true);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
