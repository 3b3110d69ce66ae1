/*
 * Dismiss listener that sets mDeleteResourceChecked back to true whenever the dialog closes, so
 * the next delete starts with that option on.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogDismissFlagListener implements DialogInterface.OnDismissListener {
    final BookShelfActivity activity;

    DialogDismissFlagListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
                this.activity.mDeleteResourceChecked = true;
    }
}
