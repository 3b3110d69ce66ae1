/*
 * Hides the shelf edit panel when the table layout asks, but only if the panel view is found and
 * is visible. A missing or hidden panel is left unchanged.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.fenlevel.swreader.R;

/**
 * Hides the shelf edit panel when {@link BookShelfTableLayout} asks for it.
 */
class EditViewHideListener implements BookShelfTableLayout.OnEditViewHideListener {
    final BookShelfActivity activity;

    EditViewHideListener(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void hideEditViewIfVisible() {
        View editView = activity.findViewById(R.id.shelf_edit_main_view);
        if (editView != null && editView.getVisibility() == View.VISIBLE) {
            activity.hideEditMainView();
        }

    }
}
