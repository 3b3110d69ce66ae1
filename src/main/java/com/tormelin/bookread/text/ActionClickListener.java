/*
 * Forwards every click on its view to the viewer activity, which hides its end-of-book
 * recommendation.
 */
package com.tormelin.bookread.text;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ActionClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideEndRecommend();
    }
}
