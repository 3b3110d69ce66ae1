/*
 * Click handler that opens the file transfer screen for a result and then hides the shelf menu.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.miniserver.FileTransferActivity;

class OpenFileTransferListener implements View.OnClickListener {
    final BookShelfActivity activity;

    OpenFileTransferListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            Intent intent = new Intent(activity, FileTransferActivity.class);
            // Request code 10030 identifies this launch when the activity receives the result.
            activity.startActivityForResult(intent,
                    10030);
            activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);
        }
    }
}
