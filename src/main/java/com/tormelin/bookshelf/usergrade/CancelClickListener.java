/*
 * Dialog button handler that cancels its dialog, so any cancel listener attached to that dialog
 * also runs before it closes.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final UserEditActivity activity;

    CancelClickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
