/*
 * On cancel, removes the activity's managed dialog with the stored id, so the next showDialog with
 * that id builds it again.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final TextViewerActivity activity;
    private final int dialogId;

    DialogCancelListener(TextViewerActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(dialogId);
    }
}
