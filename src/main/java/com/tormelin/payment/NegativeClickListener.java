package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.util.ClickGuard;

class NegativeClickListener implements DialogInterface.OnClickListener {

    NegativeClickListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     * 
     * @param dialog
     *            The dialog that received the click.
     * @param which
     *            The button that was clicked (e.g.
     *            {@link DialogInterface#BUTTON1}) or the position of the item
     *            clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs before
        // the guard is locked, made dismissable and the step set to 4900.
        dialog.cancel();
        ClickGuard.setLocked(true);
        ClickGuard.setDismissable(true);
        owner.goToStep(4900);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
