package com.tormelin.payment;

import android.view.View;

import com.tormelin.util.ClickGuard;

class ConfirmActionListener
        implements com.tormelin.zone.dialog.HintDialog.ViewConfirmListener {

    ConfirmActionListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * Callback when confirm button is clicked.
     * 
     * @param view
     *            Confirm button
     */
    @Override
    public void onConfirm(View view) {
        if (owner.hintDialog != null) {
            owner.hintDialog.dismiss();
        }
        // Writes back the current dismissable value, so confirm leaves that flag as it was, unlike
        // cancel, which forces it true.
        ClickGuard.setDismissable(ClickGuard.isDismissable());
        owner.goToStep(5300);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
