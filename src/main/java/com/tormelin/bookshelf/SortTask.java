/*
 * Runnable that SortOptionListener passes to Wait.run in search mode. It reaches the activity
 * through that listener and reads the sort-by mode from SettingManager at the moment it runs.
 */
package com.tormelin.bookshelf;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.browser.sort.FileComparator;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.SettingManager;

import java.util.Collections;

/**
 * Sorts mBooks in place by the current sort setting, then posts message 0 to mRefreshHandler.
 */
class SortTask implements java.lang.Runnable {
    final SortOptionListener sortListener;

    SortTask(SortOptionListener sortListener) {
        this.sortListener = sortListener;
    }

    @Override
    public void run() {
        int sortByMode = SettingManager.getInstance().getSortBy();
        FileComparator fileComparator = null;
        try {
                        // release() sits in finally, so it runs even when sorting throws. If
                        // createSorterForList fails, the comparator stays null and release is
                        // skipped.
                        fileComparator = FileBrowserHelper.createSorterForList(
                                        this.sortListener.activity.mBooks, sortByMode);
                        Collections.sort(this.sortListener.activity.mBooks,
                                        fileComparator);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (fileComparator != null) {
                fileComparator.release();
            }
        }
        // Message 0 is sent even after a failure, so the handler is notified even when the order
        // did not change.
        this.sortListener.activity.mRefreshHandler.sendMessage(this.sortListener.activity.mRefreshHandler
                .obtainMessage(0));
    }
}
