package com.tormelin.payment;

import android.content.DialogInterface;

/**
 * Dialog button listener that moves the owning PaymentHandler to step 5300 and closes the dialog,
 * whichever button was pressed.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    ConfirmDialogClickListener(PaymentHandler manager) {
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
        // Step 5300 is requested before dismiss(), so any dismiss listener on this dialog runs
        // after the step change.
        owner.goToStep(5300);
        dialog.dismiss();
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
