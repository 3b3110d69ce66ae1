package com.tormelin.payment;

import android.content.DialogInterface;

class DismissActionListener implements DialogInterface.OnDismissListener {

    DismissActionListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * onDismiss
     * @param dialog Dialog to be dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes hintDialog as well, whatever dialog was dismissed, then always moves to step
        // 4900.
        if (owner.hintDialog != null) {
            owner.hintDialog.dismiss();
        }

        owner.goToStep(4900);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
