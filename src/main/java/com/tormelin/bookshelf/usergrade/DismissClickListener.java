/*
 * Dialog button handler that only dismisses its dialog; unlike cancelling, dismissing does not
 * trigger the dialog's cancel listener.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    private final UserEditActivity activity;

    DismissClickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
