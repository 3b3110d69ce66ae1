package com.tormelin.payment;

import android.view.View;

import com.tormelin.util.ClickGuard;

class CancelActionListener
    implements com.tormelin.zone.dialog.HintDialog.ViewCancelListener {
    
    CancelActionListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * Callback when cancel button is clicked.
     * 
     * @param view
     *            Cancel button
     */
    @Override
    public void onCancel(View view) {
        if (owner.hintDialog != null) {
            owner.hintDialog.dismiss();
        }
        // Cancel always locks the guard and makes it dismissable before moving to step 4900;
        // confirm goes to 5300 instead.
        ClickGuard.setLocked(true);
        ClickGuard.setDismissable(true);
        owner.goToStep(4900);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
