/*
 * Button handler that only dismisses its dialog, whichever button it is attached to; the held
 * activity is never used.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;

    DialogOkListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
    }
}
