/*
 * Touch handler that marks the search field as touched and collapses the search bar as soon as a
 * finger goes down on it.
 */
package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
    final BookShelfActivity.ShelfPagerAdapter owner;
    private final View view;

    FocusTouchListener(BookShelfActivity.ShelfPagerAdapter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 0xff keeps only the action bits, and 0 is ACTION_DOWN, so the pointer index
        // bits cannot hide a press.
        if ((event.getAction() & 0xff) == 0) {
            owner.activity.mSearchTouched = true;
            owner.activity.collapseSearchBar(view);
        }
        // Returning false lets the field still take focus from the touch.
        return false;
    }
}
