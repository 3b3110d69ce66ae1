package com.tormelin.bookshelf;

import android.view.View;

/**
 * Shows the "delete confirm"
 *
 */
class SecondActionClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    SecondActionClickListener(BookShelfActivity a) {
        this.activity = a;
    }

    /**
     * Deletes nothing itself; it only opens the confirmation.
     */
    @Override
    public void onClick(View v) {
        activity.deleteSelected();
    }
}
