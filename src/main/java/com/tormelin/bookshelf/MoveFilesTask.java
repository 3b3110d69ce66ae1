/*
 * Background task that moves every selected file into one destination folder and then refreshes
 * the shelf. It reads the activity's shared mSelectedFiles list on the worker thread. On
 * completion it releases the touch lock, hides the waiting indicator and clears that list.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

class MoveFilesTask extends AsyncTask<List<File>, Integer, Boolean> {
    final BookShelfActivity activity;
    private final File destination;

    MoveFilesTask(BookShelfActivity activity, File destination) {
        this.activity = activity;
        this.destination = destination;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showWaiting(1);
    }

    @Override
    protected Boolean doInBackground(List<File>... v) {
        return moveAllItems(v);
    }

    /**
     * The execute arguments are ignored and the result is always true.
     */
    protected Boolean moveAllItems(List<File> ignored[]) {
        for (int i = 0; i < activity.mSelectedFiles.size(); i++) {
            activity.moveFile(activity.mSelectedFiles.get(i), destination);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onMoveDone(result);
    }

    protected void onMoveDone(Boolean result) {
        super.onPostExecute(result);
        // The selection is cleared before reloadBooks, so the refresh starts with nothing
        // selected.
        activity.mTouchLocked = false;
        activity.hideWaiting();
        activity.mSelectedFiles.clear();
        activity.reloadBooks(true);
        activity.enterEditMode(false);
        activity.refreshAfterEdit();
        activity.updateEditButtons();
    }
}
