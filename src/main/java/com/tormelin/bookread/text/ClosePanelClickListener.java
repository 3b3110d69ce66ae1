/*
 * A click listener with an empty handler, so a click on its view has no effect.
 */
package com.tormelin.bookread.text;

import android.view.View;

class ClosePanelClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ClosePanelClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
