/*
 * Positive-button handler that PageLoadThread attaches to the chapter-load dialog. It dismisses
 * the dialog, then restarts page loading through the viewer with false.
 */
package com.tormelin.bookread.vipimage;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final PageLoadThread pageLoadThread;

    ConfirmDialogListener(PageLoadThread pageLoadThread) {
        this.pageLoadThread = pageLoadThread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pageLoadThread.vipImage.startPageLoad(false);
    }
}
