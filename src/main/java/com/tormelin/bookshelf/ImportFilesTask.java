/*
 * Background task that removes a list of shelf files and then refreshes the shelf. A file with a
 * matching download record has that download cancelled. Every other file goes through
 * BookFileHelper.deleteBook, and a parent folder it leaves empty outside the storage root is
 * posted to the folder handler. A waiting indicator covers the work. Afterwards the shelf reloads,
 * and edit mode either continues or ends if the shelf is empty.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.download.DownloadData;

import java.io.File;
import java.util.List;

class ImportFilesTask extends AsyncTask<List<File>, Integer, Boolean> {
    final BookShelfActivity activity;
    private final List<File> files;

    ImportFilesTask(BookShelfActivity activity, List<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The waiting indicator stays up until onFilesDeleted hides it.
        activity.showWaiting(1);
    }

    @Override
    protected Boolean doInBackground(List<File>... v) {
        return deleteFiles(v);
    }

    /**
     * Works on the files list given to the constructor and ignores the execute arguments; it runs
     * on the worker thread, so the DAOs and repository are called off the UI thread.
     */
    protected Boolean deleteFiles(List<File> ignored[]) {
        DownloadData downloadData;
        File folder;
        Message msg;
        for (int i = 0; i < files.size(); i++) {
            downloadData = activity.findDownload(files.get(i));
            if (downloadData != null) {
                try {
                    activity.mDownloadBinder.cancelDownload(downloadData.getType(), downloadData.getKey());
                } catch (Exception e) {
                    // A failed cancel is logged and the loop moves on to the next file.
                    Logger.e(e);
                }
            } else {
                folder = files.get(i).getParentFile();
                File selectedFile = files.get(i);
                // With the delete-resource flag set, true is passed; otherwise whether the file
                // lies in the storage root decides the last argument.
                if (activity.mDeleteResourceChecked) {
                    BookFileHelper.deleteBook(null, null,
                            selectedFile, activity.mBookDao, activity.mHistoryDao,
                            activity.mBookRepository, activity.mDeleteResourceChecked);
                } else {
                    BookFileHelper.deleteBook(null, null,
                            selectedFile, activity.mBookDao, activity.mHistoryDao,
                            activity.mBookRepository, activity.isInStorageRoot(selectedFile));
                }
                // An emptied folder other than the root is handed to the handler for removal
                if (!StoragePath.getRootPath().equals(folder.getAbsolutePath())) {
                    if (folder.listFiles().length == 0) {
                        // The folder is the message object with what 0, so its removal runs on the
                        // handler's thread.
                        msg = activity.mFolderHandler.obtainMessage(0, folder);
                        activity.mFolderHandler.sendMessage(msg);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean flag) {
        onFilesDeleted(flag);
    }

    protected void onFilesDeleted(Boolean flag) {
        super.onPostExecute(flag);
        activity.hideWaiting();
        // Clears the very list handed to the constructor, since the field holds that reference.
        files.clear();
        activity.reloadBooks(true);
        // Checked after reloadBooks, so the count reflects the shelf after deletion.
        if (activity.mBooks.size() != 0) {
            activity.enterEditMode(false);
            activity.refreshAfterEdit();
            activity.updateEditButtons();
        } else {
            activity.exitEditMode();
            activity.resetList();
        }
    }
}
