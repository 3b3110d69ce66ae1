/*
 * Runs when the user confirms a delete, taking one of two paths depending on mPendingPosition. A
 * pending book file in search mode, outside the library root or past the download rows is deleted
 * through BookFileHelper, and then the pages, edit mode and list are brought back in step. Any
 * other position is a running download, which is cancelled through the download binder. All state
 * comes from the activity's fields, so they must be set before this dialog is confirmed.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.download.DownloadData;
import com.fenlevel.swreader.R;

import java.io.File;

/**
 * Positive-button listener of the delete confirmation dialog.
 * Removes the pending download, or deletes the pending book and refreshes the shelf.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final File parentFolder;

    DeleteConfirmListener(BookShelfActivity activity, File parentFolder) {
        this.activity = activity;
        this.parentFolder = parentFolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoadingDialog progress = new LoadingDialog(activity);
        progress.setMessage(activity.getString(R.string.filedeleteprogresslabel));
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        
        int pos = activity.mPendingPosition;
        // At the library root outside search, positions below mDownloads.size() are download rows.
        // With 2 downloads, position 1 is a download and position 2 is a file.
        if (activity.mSearchMode || !activity.mIsLibraryRoot || pos >= activity.mDownloads.size()) {
            File pendingFile = (File) activity.mPendingFile;
            if (pendingFile != null) {
                if (pendingFile.isDirectory()) {
                    String name = pendingFile.getName();
                    // Only folders named like one of the four category labels are checked with the
                    // download service. If the service reports the folder in use, a long toast
                    // shows and nothing is deleted; a failed remote call is only logged.
                    if (name.equals(activity.getString(R.string.label_novel))
                            || name.equals(activity.getString(R.string.label_cartoon))
                            || name.equals(activity.getString(R.string.label_magazine))
                            || name.equals(activity.getString(R.string.label_book))) {
                        if (activity.mDownloadBinder != null) {
                            try {
                                if (activity.mDownloadBinder.isDirectoryInUse(name)) {
                                    String message = activity.getString(R.string.hint_dirinused);
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (RemoteException e) {
                                Logger.w(e);
                            }
                        }
                    }
                }
                
                // mPendingFile is used only for the checks above; the actual delete works on
                // mPendingPosition within mBooks, with the delete-resource choice.
                BookFileHelper.deleteBook(null, null,
                        activity.mBooks, activity.mPendingPosition, activity.mBookDao,
                        activity.mHistoryDao, activity.mBookRepository,
                        activity.mDeleteResourceChecked);
                
                boolean needExitEdit = false;
                // A parent folder that is now empty, or that cannot be listed, is removed and edit
                // mode is reset. needExitEdit then ends the method right after the page is
                // redrawn.
                if (parentFolder.listFiles() == null || parentFolder.listFiles().length == 0) {
                    try {
                        parentFolder.delete();
                        activity.enterEditMode(false);
                        needExitEdit = true;
                    } catch (Exception e) {
                        parentFolder.deleteOnExit();
                        activity.enterEditMode(false);
                        needExitEdit = true;
                    }
                }
                
                // When isLastItemOfPage holds, the pager steps back only if its index is at or
                // past the page count. For example, index 3 with 3 pages becomes 2, and
                // mCurrentPage follows the pager.
                if (activity.isLastItemOfPage(activity.mBooks.size() + 1, 1)) {
                    if (activity.mViewPager.getCurrentItem() > 0 && activity.mViewPager.getCurrentItem() >= activity.mPagerAdapter.getPageCount()) {
                        activity.mViewPager.setCurrentItem(activity.mViewPager.getCurrentItem() - 1);
                    }
                    activity.mCurrentPage = activity.mViewPager.getCurrentItem();
                }
                
                // If edit mode is on and the shelf is empty, the page is drawn with the flag off.
                // The flag is then set back to true so that exitEditMode sees edit mode as on, and
                // the books are reloaded.
                if (activity.mEditMode && activity.mBooks.size() == 0) {
                    activity.mEditMode = false;
                    activity.showPage(activity.mViewPager.getCurrentItem());
                    activity.mEditMode = true;
                    activity.exitEditMode();
                    
                    activity.reloadBooks(true);
                    return;
                } else {
                    activity.showPage(activity.mViewPager.getCurrentItem());
                    
                    if (needExitEdit) {
                        activity.exitEditMode();
                        return;
                    }
                    
                    if (activity.mListMode) {
                        // mRestoreCount takes the loaded row count, or 0 when mVisibleBooks is
                        // null, before resetList.
                        activity.mRestoreCount = activity.mVisibleBooks == null ? 0 : activity.mListLoadedCount;
                        activity.resetList();
                    } else {
                        activity.enterEditMode(false);
                    }
                }
                
                // This runs after the else branch above as well. In grid mode, edit mode is left
                // and entered again.
                if (activity.mListMode) {
                    activity.mRestoreCount = activity.mVisibleBooks == null ? 0 : activity.mListLoadedCount;
                    activity.resetList();
                } else {
                    activity.exitEditMode();
                    activity.enterEditMode(false);
                }
            }
        } else {
            // Download rows index mDownloads directly, and a null entry is skipped.
            DownloadData downloadData = activity.mDownloads.get(pos);
            if (downloadData != null) {
                try {
                    // The cancel is keyed by the entry's type and key, and any exception here is
                    // only logged.
                    activity.mDownloadBinder.cancelDownload(downloadData.getType(), downloadData.getKey());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
    }
}
