/*
 * Menu entry that hides the shelf menu, passing false where the toggle button passes true, and
 * then starts the FileBrowser activity from the shelf activity.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.browser.filebrowser.FileBrowser;

class OpenFileBrowserListener implements View.OnClickListener {
    final BookShelfActivity activity;

    OpenFileBrowserListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.mShelfMenu.hide(this.activity.mActivity,
                this.activity.mAddButton, false);

        Intent intent = new Intent(this.activity, FileBrowser.class);
        this.activity.startActivity(intent);
    }
}
