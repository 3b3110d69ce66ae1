/*
 * Click handler that only calls switchToShelfMode on the activity; the clicked view is not used.
 */
package com.tormelin.bookshelf;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    RefreshClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
                this.activity.switchToShelfMode();
    }
}
