/*
 * Dismiss callback whose onDismiss has an empty body, so closing the dialog sets off nothing in
 * the activity.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    final BookShelfActivity activity;

    DialogDismissListener2(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
