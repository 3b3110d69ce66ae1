/*
 * Adapts the activity's book list to the drag controller. It reorders, swaps, merges and moves
 * books out of folders in mBooks, keeps the selection in mSelectedFiles, and returns the current
 * table, the edit panel and the page size. moveBook and swapBooks use their indexes directly.
 * canMerge and mergeBooks add the current page start, so callers pass page-relative slots to them.
 * File moves go through BookFileHelper, and merges are handed to MoveFileTask.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlevel.swreader.R;

import java.io.File;

/**
 * {@link BookShelfDragController} callback backed by the book list of
 * {@link BookShelfActivity}.
 */
class ShelfDragCallback implements BookShelfDragController.ShelfCallback {
    final BookShelfActivity activity;

    ShelfDragCallback(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void saveOrder() {
        // Only list mode needs its adapter notified, and both modes then reload the books.
        if (activity.isListMode()) {
            activity.mListAdapter.notifyDataSetChanged();
        }
        activity.reloadBooks(false);
    }

    @Override
    public void clearPending() {
        activity.exitEditMode();
        activity.reloadBooks(false);
    }

    @Override
    public void moveBook(int from, int to) {
        // Out-of-range indexes leave the list unchanged. Removing and then adding shifts the items
        // in between: moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
        if (activity.mBooks.size() > from && activity.mBooks.size() > to) {
            File moved = activity.mBooks.get(from);
            activity.mBooks.remove(from);
            activity.mBooks.add(to, moved);
        }
    }

    @Override
    public void swapBooks(int from, int to) {
        // The two entries trade places, and the list size does not change.
        if (activity.mBooks.size() > from && activity.mBooks.size() > to) {
            File first = activity.mBooks.get(from);
            activity.mBooks.set(from, activity.mBooks.get(to));
            activity.mBooks.set(to, first);
        }
    }

    @Override
    public BookShelfTableLayout getBookTable() {
        View view = activity.mPagerAdapter.getCurrentPageView();
        // Returns null when there is no current page view or when that view is not a table.
        if (view != null && (view instanceof BookShelfTableLayout)) {
            return (BookShelfTableLayout) view;
        }
        return null;
    }

    @Override
    public boolean canMerge(int from, int to) {
        boolean result = false;
        // Example: with page start 12, slots 0 and 3 compare entries 12 and 15. Only the range and
        // existence are checked, so a file dropped onto a file is allowed.
        from += activity.getCurrentPageStart();
        to += activity.getCurrentPageStart();
        if (activity.mBooks.size() > from && activity.mBooks.size() > to) {
            File fromFile = activity.mBooks.get(from);
            File toFile = activity.mBooks.get(to);
            // Files can only be merged if they exist
            if (fromFile.exists() && toFile.exists()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void mergeBooks(int from, int to) {
        // Returns at once; the move itself happens in MoveFileTask.onPostExecute on the UI thread.
        new MoveFileTask(this, from, to).execute();
    }

    @Override
    public void toggleSelection(View subView) {
        // The cover's tag must hold this slot's BookShelfItem. Its position is only range-checked,
        // and its path decides which File is toggled.
        View view = subView.findViewById(R.id.shelf_cover);
        BookShelfItem info = (BookShelfItem) view.getTag();
        View button = subView.findViewById(R.id.shelf_delete);
        if (info.getPosition() < activity.mBooks.size()) {
            File file = new File(info.getPath());
            if (activity.mSelectedFiles.contains(file)) {
                activity.mSelectedFiles.remove(file);
                ((ImageView) button).setImageResource(R.drawable.btn_book_select_unsel);
            } else {
                activity.mSelectedFiles.add(file);
                ((ImageView) button).setImageResource(R.drawable.btn_book_select_sel);
            }
            // The edit buttons are refreshed so they follow the new selection.
            activity.updateEditButtons();
        }
    }

    @Override
    public View getPanel() {
        return activity.findViewById(R.id.shelf_edit_main_view);
    }

    @Override
    public int addBook(File srcFile) {
        // A null file returns 0 with no change.
        if (srcFile != null) {
            // Move the file out of its folder into the folder's parent
            File parentDir = srcFile.getParentFile();
            // The destination is the grandparent directory plus the file name, so
            // /shelf/A/book.txt goes to /shelf/book.txt, passed through getUniqueName.
            String destPath = activity.getUniqueName(parentDir.getParent() + "/" + srcFile.getName());
            File folder = srcFile.getParentFile();
            File movedFile = new File(destPath);
            if (movedFile != null && srcFile.exists()) {
                // Don't move if the destination file already exists
                if (!movedFile.exists()) {
                    // Only a RESULT_OK move changes the list. Any other result falls through and
                    // returns 0.
                    if ((BookFileHelper.moveFile(srcFile, destPath, activity.mDataSources, activity, 0) == BookFileHelper.RESULT_OK)) {
                        int pos;
                        // If the folder was left empty, the file takes over the folder's slot
                        final File[] children = folder.listFiles();
                        // If the folder is now empty, the moved file takes the folder's list
                        // entry, the folder is deleted, and the shelf is reset and reloaded.
                        // Otherwise the file is inserted at the first slot of the current page.
                        if (children.length == 0) {
                            // Drop the emptied folder from the selection
                            if (activity.mSelectedFiles.contains(folder)) {
                                activity.mSelectedFiles.remove(folder);
                            }
                            // Put the file into the folder's slot
                            pos = replaceShelfEntry(folder, movedFile);
                            // Delete the empty folder
                            folder.delete();
                            activity.hideEditMainView();
                            activity.resetList();
                            activity.reloadBooks(false);
                        } else {
                            // Example: with page start 12, the file goes to index 12 and the
                            // method returns slot 0.
                            pos = activity.getCurrentPageStart();
                            activity.mBooks.add(pos, movedFile);
                            activity.showPage(activity.mViewPager.getCurrentItem());
                        }
                        // The return value is the file's page-relative slot, or 0 in list mode.
                        if (activity.isListMode())
                            return 0;
                        else
                            return pos - activity.getCurrentPageStart();
                    }
                } else {
                    // When the destination already exists, nothing is moved and the toast explains
                    // why.
                    Toast.makeText(activity.mActivity, R.string.move_out_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return 0;
    }

    @Override
    public void refreshShelf() {
        // In list mode without the touch lock, the drag layer is emptied and the drag helper
        // reset, then the panel is hidden with false. In any other case only the panel is hidden,
        // with true.
        if (activity.isListMode() && !activity.mTouchLocked) {
            ((ViewGroup) activity.findViewById(R.id.layout_drag)).removeAllViews();
            activity.mDragHelper.reset();
            activity.mActionPanel.hideEditPanel(false);
        } else {
            activity.mActionPanel.hideEditPanel(true);
        }
    }

    @Override
    public int getPageSize() {
        // Example: 3 rows of 4 columns give 12 books per page.
        return activity.mLayoutMetrics.getRowCount() * activity.mLayoutMetrics.getColumnCount();
    }

    /**
     * Replaces {@code oldFile} with {@code newFile} in the book list and redraws its slot.
     * @param oldFile Old value
     * @param newFile New value
     * @return the index of the replaced entry, or 0 if {@code oldFile} is not in the list.
     */
    private int replaceShelfEntry(File oldFile, File newFile) {
        int count = activity.mBooks.size();
        for (int k = 0; k < count; k++) {
            // File.equals compares paths, so the folder is matched by its path.
            if (activity.mBooks.get(k).equals(oldFile)) {
                activity.mBooks.set(k, newFile);
                View panelBookView = activity.mActionPanel.getBookView();
                // The slot is rebound through ViewProgressTask, which returns index k to the UI
                // thread.
                new ViewProgressTask(this, panelBookView).execute(k);
                return k;
            }
        }
        return 0;
    }
}
