/*
 * Dismiss listener that does nothing, so a dialog closed with it leaves the activity's state
 * unchanged.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final BookShelfActivity activity;

    DialogDismissListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
