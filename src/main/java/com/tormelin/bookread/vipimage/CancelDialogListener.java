/*
 * Negative-button handler that PageLoadThread attaches to the chapter-load dialog. Pressing it
 * cancels the dialog without loading anything.
 */
package com.tormelin.bookread.vipimage;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final PageLoadThread pageLoadThread;

    CancelDialogListener(PageLoadThread pageLoadThread) {
        this.pageLoadThread = pageLoadThread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
