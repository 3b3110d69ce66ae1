/*
 * Dialog button listener that only dismisses the dialog; the held list adapter is not read in
 * onClick.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

    class DismissClickListener2 implements DialogInterface.OnClickListener {
        final ShelfEditPanel.ShelfListAdapter holder;

        DismissClickListener2(ShelfEditPanel.ShelfListAdapter holder) {
            this.holder = holder;
        }

        public void onClick(DialogInterface di, int which) {
            di.dismiss();
        }
    }
