/*
 * Dialog button listener that cancels the dialog, sets RESULT_CANCELED on PurchaseHintActivity and
 * finishes it through finishBySuper, whichever button index it is attached to.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PurchaseHintActivity activity;

    CancelClickListener(PurchaseHintActivity purchaseHintActivity) {
        activity = purchaseHintActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishBySuper();
    }
}
