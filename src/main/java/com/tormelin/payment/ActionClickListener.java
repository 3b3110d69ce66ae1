/*
 * Responds to a click on a view. It closes the owner's hint dialog if one exists and sets
 * ClickGuard locked and dismissable. It then moves the owner to step 4900 and, when
 * purchaseManager is set, hands it the view and the owner's chapterListener.
 */
package com.tormelin.payment;

import android.view.View;

import com.tormelin.util.ClickGuard;

class ActionClickListener implements View.OnClickListener {

    ActionClickListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * on click
     * 
     * @param view
     *            Click view
     */
    @Override
    public void onClick(View view) {
        if (owner.hintDialog != null) {
            owner.hintDialog.dismiss();
        }

        ClickGuard.setLocked(true);
        ClickGuard.setDismissable(true);
        owner.goToStep(4900);
        if (owner.purchaseManager != null) {
            owner.purchaseManager.onViewStateChanged(
                    view, owner.chapterListener);
        }
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
