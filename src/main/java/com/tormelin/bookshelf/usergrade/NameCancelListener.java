/*
 * Cancel button for the name dialog: it cancels the dialog, then finishes the name-edit screen
 * without setting any result itself.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

class NameCancelListener implements DialogInterface.OnClickListener {

    private final UserEditNameActivity activity;

    NameCancelListener(UserEditNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
