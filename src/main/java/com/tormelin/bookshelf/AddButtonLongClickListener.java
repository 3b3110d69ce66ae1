/*
 * Long-click handler for the add button that returns true, consuming the long press so no further
 * long-click handling runs.
 */
package com.tormelin.bookshelf;

import android.view.View;

class AddButtonLongClickListener implements View.OnLongClickListener {
    final BookShelfAddMenu owner;

    AddButtonLongClickListener(BookShelfAddMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
