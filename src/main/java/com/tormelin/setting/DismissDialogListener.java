/*
 * Closes its dialog on click. FontAdapter's buy dialog attaches it to the cancel button.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FontAdapter adapter;

    DismissDialogListener(FontAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
