/*
 * Dialog button listener that only dismisses the dialog it was clicked in, without reading the
 * activity it holds.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

    class DismissDialogClickListener implements DialogInterface.OnClickListener {
        final BookShelfActivity owner;

        DismissDialogClickListener(BookShelfActivity activity) {
            owner = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
