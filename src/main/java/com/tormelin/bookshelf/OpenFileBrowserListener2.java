/*
 * Click handler that starts the FileBrowser activity from the bookshelf activity, with no extras
 * and no result expected.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.browser.filebrowser.FileBrowser;

class OpenFileBrowserListener2 implements View.OnClickListener {
    final BookShelfActivity activity;

    OpenFileBrowserListener2(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FileBrowser.class);
        activity.startActivity(intent);
    }
}
