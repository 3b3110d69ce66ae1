/*
 * Touch handler that returns true for every event, consuming all touches so the view's own touch
 * handling never runs.
 */
package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener {
    final BookShelfActivity.ShelfPagerAdapter owner;

    TouchConsumeListener(BookShelfActivity.ShelfPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
