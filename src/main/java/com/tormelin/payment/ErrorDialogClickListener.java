package com.tormelin.payment;

import android.content.DialogInterface;

import com.tormelin.common.ResultMessage;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    ErrorDialogClickListener(PaymentHandler manager) {
        owner = manager;
    }

    /**
     * onClick
     * @param dialog Dialog
     * @param which Which is button (e.g. {@link DialogInterface#BUTTON1})
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        // Status 4 is stored on both handler and entity before reporting, so onPayResult sees it.
        owner.payStatus = 4;
        owner.entity.setStatus(owner.payStatus);

        ResultMessage errorMessage = owner.resultBundle.getParcelable(
                "code_result_message");
        // With no stored result message, a ResultMessage with code -90 is reported instead.
        if (errorMessage == null) {
            errorMessage = new ResultMessage(-90);
        }
        owner.onPayResult(errorMessage, owner.entity);
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
