/*
 * Runs a drag merge on the UI thread after an empty background step. Page-relative slots are
 * turned into book-list positions, and the files are moved with BookFileHelper. The in-memory list
 * and the selection set are then patched, and the page and books are reloaded. Nothing happens in
 * search mode, when either position is out of range, or when either file no longer exists.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevel.swreader.R;

import java.io.File;

/**
 * Handles one book being dropped onto another (see
 * ShelfDragCallback.mergeBooks): dropped onto a folder, the book is moved
 * into it; dropped onto a book, both are moved into a newly created folder
 * in the current folder. The work is done in onPostExecute.
 * 合并操作时，移动文件到同一目录下的新建文件夹
 */
class MoveFileTask extends AsyncTask<Integer, Integer, Integer> {
    final ShelfDragCallback owner;
    /**
     * Slot indexes within the current page, as passed to ShelfDragCallback.mergeBooks. finishMove
     * adds the page start to turn them into list positions.
     */
    private final int fromIndex;
    private final int toIndex;

    MoveFileTask(ShelfDragCallback owner, int fromIndex, int toIndex) {
        this.owner = owner;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    protected Integer doInBackground(Integer... arr) {
        return runInBackground(arr);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finishMove(result);
    }

    /**
     * The background step does no work and returns null. finishMove does not read its argument.
     */
    protected Integer runInBackground(Integer... arr) {
        return null;
    }

    protected void finishMove(Integer result) {
        if (!owner.activity.mSearchMode) {
            // Example: with a page start of 12 and fromIndex 3, fromPosition is 15.
            int fromPosition = fromIndex + owner.activity.getCurrentPageStart();
            int toPosition = toIndex + owner.activity.getCurrentPageStart();
            // If either position falls outside mBooks, the merge is dropped without any message.
            if (owner.activity.mBooks.size() > fromPosition && owner.activity.mBooks.size() > toPosition) {
                File from = owner.activity.mBooks.get(fromPosition);
                File to = owner.activity.mBooks.get(toPosition);
                if (!from.exists() || !to.exists()) {
                    return;
                }
                // When the target is a plain file, both books go into a newly created folder. When
                // the target is a directory, the dragged book is moved into it.
                if (!to.isDirectory()) {
                    String defaultFolderName = owner.activity.mCurrentFolder.getAbsolutePath() + "/"
                            + owner.activity.getString(R.string.pad_create_folder);
                    // The folder name is the localized default name, with a numeric suffix from 1
                    // upward after a clash (name, name1, name2). The first name that does not
                    // exist is used.
                    int i = 0;
                    while (true) {
                        String folderName = defaultFolderName + (i > 0 ? String.valueOf(i) : "");
                        File newFolder = new File(folderName);
                        if (!newFolder.exists()) {
                            if (newFolder != null) {
                                String fromNewPath;
                                String toNewPath;
                                newFolder.mkdirs();
                                toNewPath = newFolder.getAbsolutePath() + "/" + to.getName();
                                fromNewPath = newFolder.getAbsolutePath() + "/" + from.getName();
                                // Both books are moved by their list positions before those
                                // entries are removed below, so the positions still point at them.
                                BookFileHelper.moveFile(owner.activity.mBooks, fromPosition, fromNewPath, owner.activity.mDataSources,
                                        owner.activity.mActivity, 0);
                                BookFileHelper.moveFile(owner.activity.mBooks, toPosition, toNewPath, owner.activity.mDataSources,
                                        owner.activity.mActivity, 0);
                                // The refresh runs only if the path now exists as a directory.
                                if (newFolder.isDirectory()) {
                                    BookshelfManager.refresh(newFolder, true);
                                }
                                // Moved files leave the selection, since their old paths no longer
                                // exist.
                                if (owner.activity.mSelectedFiles.contains(from)) {
                                    owner.activity.mSelectedFiles.remove(from);
                                }
                                if (owner.activity.mSelectedFiles.contains(to)) {
                                    owner.activity.mSelectedFiles.remove(to);
                                }
                            }
                            // The higher index is removed first so the lower one still points at
                            // the same entry. For example, with fromPosition = 5 and toPosition = 2, 5 is removed,
                            // then 2.
                            if (fromPosition > toPosition) {
                                BookFileHelper.removeEntry(owner.activity.mBooks, fromPosition, owner.activity.mBookDao);
                                BookFileHelper.removeEntry(owner.activity.mBooks, toPosition, owner.activity.mBookDao);
                            } else {
                                BookFileHelper.removeEntry(owner.activity.mBooks, toPosition, owner.activity.mBookDao);
                                BookFileHelper.removeEntry(owner.activity.mBooks, fromPosition, owner.activity.mBookDao);
                                toPosition = fromPosition;
                            }
                            // In either branch the folder is inserted at the lower of the two
                            // positions. Example: from 5 and to 2 put the folder at 2, and from 2
                            // and to 5 also put it at 2.
                            owner.activity.mBooks.add(toPosition, newFolder);
                            break;
                        }
                        i++;
                    }
                } else {
                    // The destination is the target folder path plus the book's name, passed
                    // through getUniqueName. If that file already exists, nothing moves and a
                    // toast is shown.
                    String toNewPath = owner.activity.getUniqueName(to.getAbsolutePath() + "/" + from.getName());
                    File newFile = new File(toNewPath);
                    if (newFile.exists()) {
                        Toast.makeText(owner.activity.mActivity, R.string.move_file_failed_for_same_name,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A folder moved into another folder first drops its children from the
                    // selection, because their paths change.
                    if (from.isDirectory()) {
                        File[] sub = from.listFiles();
                        for (int j = 0; j < sub.length; j++) {
                            if (owner.activity.mSelectedFiles.contains(sub[j])) {
                                owner.activity.mSelectedFiles.remove(sub[j]);
                            }
                        }
                    }
                    BookFileHelper.moveFile(owner.activity.mBooks, fromPosition, toNewPath, owner.activity.mDataSources,
                            owner.activity.mActivity, 0);
                    // Here the entry is dropped with a plain list remove. The new-folder branch
                    // uses removeEntry with the DAO instead.
                    owner.activity.mBooks.remove(fromPosition);
                    if (newFile.isDirectory()) {
                        BookshelfManager.refresh(newFile, true);
                    }
                    if (owner.activity.mSelectedFiles.contains(from)) {
                        owner.activity.mSelectedFiles.remove(from);
                    }
                }
                // isLastItemOfPage receives the list size plus one. If it reports true, the pager
                // index is above 0 and the index is not below the page count, the pager steps back
                // one page.
                if (owner.activity.isLastItemOfPage(owner.activity.mBooks.size() + 1, 1)
                        && owner.activity.mViewPager.getCurrentItem() > 0
                        && owner.activity.mViewPager.getCurrentItem() >= owner.activity.mPagerAdapter.getPageCount()) {
                    owner.activity.mViewPager.setCurrentItem(owner.activity.mViewPager.getCurrentItem() - 1);
                }
                // The page is redrawn from the patched list before reloadBooks refreshes the
                // books.
                owner.activity.showPage(owner.activity.mViewPager.getCurrentItem());
                owner.activity.reloadBooks(false);
            }
        }
    }
}
