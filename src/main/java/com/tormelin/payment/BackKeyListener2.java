package com.tormelin.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tormelin.util.ClickGuard;

class BackKeyListener2 implements DialogInterface.OnKeyListener {

    BackKeyListener2(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * This method will be invoked when a key is dispatched to the dialog. This
     * allows listeners to get a chance to respond before the dialog.
     * 
     * @param dialog
     *            The dialog the key has been dispatched to.
     * @param keyCode
     *            The code for the physical key that was pressed
     * @param event
     *            The KeyEvent object containing full information about the
     *            event.
     * 
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key up event is handled, so a BACK press runs this block once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ClickGuard.setLocked(true);
            ClickGuard.setDismissable(true);
            owner.goToStep(4900);
        }

        // Returning false leaves the event unconsumed, so the dialog still handles BACK itself.
        return false;
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
