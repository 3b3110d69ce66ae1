package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final BookShelfActivity activity;

    TouchListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & 0xFF;

        // After masking off the pointer bits, 0 is ACTION_DOWN. The touch is recorded in
        // mSearchTouched, and false lets it reach the view.
        if (action == 0) {
            this.activity.mSearchTouched = true;
            this.activity.collapseSearchBar(this.activity.mListHeader);
        }
        return false;
    }
}
