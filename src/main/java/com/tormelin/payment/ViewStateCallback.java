package com.tormelin.payment;

import android.view.View;

import com.tormelin.util.ClickGuard;

class ViewStateCallback
        implements com.tormelin.zone.dialog.HintDialog.ViewStateListener {

    ViewStateCallback(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * Callback when the view state changes.
     * 
     * @param view
     *            View
     * @param released
     *            New state of the view
     */
    @Override
    public void onViewStateChanged(View view, boolean released) {
        // Locks the guard while the view is not released and unlocks it once released; the owner
        // is never consulted.
        ClickGuard.setLocked(!released);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
