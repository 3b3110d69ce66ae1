/*
 * Each click asks the viewer to show its managed dialog with id 461 through Activity.showDialog.
 */
package com.tormelin.bookread.text;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ShowDialogClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(461);
    }
}
