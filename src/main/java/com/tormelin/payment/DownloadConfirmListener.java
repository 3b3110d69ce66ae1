/*
 * Confirm-button listener that starts a download payment: it dismisses the dialog, then stores a
 * new DownloadPaymentHandler as the activity's controller.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final PurchaseHintActivity activity;

    DownloadConfirmListener(PurchaseHintActivity purchaseHintActivity) {
        activity = purchaseHintActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.controller = new DownloadPaymentHandler(this, activity,
                activity.paymentEntity);
        // Extra info is set before start, so the handler already holds the relative directory when
        // it begins.
        activity.controller.setExtraInfo(activity.relativeDirectory);
        activity.controller.start();
    }
}
