/*
 * Cancel handler for the reply screen's exit dialog; its click does nothing itself, so the reply
 * screen stays open.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnClickListener {
    final ReplyCommentActivity activity;

    ExitDialogCancelListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
