/*
 * Each click moves pagedView to its previous page; pagedView must be set before the first click,
 * or the call throws NullPointerException.
 */
package com.tormelin.bookread.text;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    PrevPageClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pagedView.prevPage();
    }
}
