/*
 * An ActivityStack filter that accepts only non-null SynopsisActivity instances. The accept
 * parameter shadows the stored field, so the viewer activity plays no part in the test.
 */
package com.tormelin.bookread.text;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.common.ActivityStack;

class SynopsisActivityFilter implements ActivityStack.ActivityFilter {
    final TextViewerActivity activity;

    SynopsisActivityFilter(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(BaseActivity activity) {
        return activity != null && activity instanceof SynopsisActivity;
    }
}
