/*
 * On the back key's press, cancels the dialog and finishes PurchaseHintActivity with
 * RESULT_CANCELED.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final PurchaseHintActivity activity;

    BackKeyListener(PurchaseHintActivity purchaseHintActivity) {
        activity = purchaseHintActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the press acts, not the release, so the activity finishes once per back press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.cancel();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finishBySuper();
        }
        // Returning false leaves the event unconsumed, so the dialog's default key handling still
        // runs.
        return false;
    }
}
