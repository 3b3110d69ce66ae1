/*
 * On every dismiss, removes the activity's managed dialog with the stored id, so a later
 * showDialog with that id creates a fresh one.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final TextViewerActivity activity;
    private final int dialogId;

    DialogDismissListener(TextViewerActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(dialogId);
    }
}
