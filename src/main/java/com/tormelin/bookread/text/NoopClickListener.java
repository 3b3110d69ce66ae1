/*
 * A click listener whose handler is empty, so clicks on its view do nothing.
 */
package com.tormelin.bookread.text;

import android.view.View;

class NoopClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    NoopClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
