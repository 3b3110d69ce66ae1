/*
 * Confirms the sort dialog. It leaves edit mode, closes the sort panel, sends a stats event for
 * each setting that changed and re-sorts the shelf. The constructor's two values are compared with
 * the settings read back from SettingManager, so those settings must already hold the new choice.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

import com.tormelin.StatEvents;
import com.tormelin.common.Wait;
import com.tormelin.setting.SettingManager;

class SortOptionListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final int initialSortType;
    private final int initialSortBy;

    SortOptionListener(BookShelfActivity activity, int initialSortType, int initialSortBy) {
        this.activity = activity;
        this.initialSortType = initialSortType;
        this.initialSortBy = initialSortBy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.mEditMode) {
            this.activity.exitEditMode();
        }
        this.activity.closeSortPanel();
        
        int newSortType = SettingManager.getInstance().getFolderSortType();
        int newSortBy = SettingManager.getInstance().getSortBy();
        
        // An event is sent only when the folder order changed to 0 or 1; any other value is not
        // logged.
        if (this.initialSortType != newSortType) {
            switch (newSortType) {
                case 0:
                    StatEvents.onEventWithLabel(this.activity, "10018", "书架_排序_文件夹在前");
                    break;
                case 1:
                    StatEvents.onEventWithLabel(this.activity, "10019", "书架_排序_文件夹在后");
                    break;
                default:
                    break;
            }
        }
        
        // Each sort-by value from 0 to 2 has its own event, and an unchanged value sends nothing.
        if (this.initialSortBy != newSortBy) {
            switch (newSortBy) {
                case 0:
                    StatEvents.onEventWithLabel(this.activity, "10020", "书架_排序_按书籍名称（A-Z）");
                    break;
                case 1:
                    StatEvents.onEventWithLabel(this.activity, "10021", "书架_排序_按入架时间（新-旧）");
                    break;
                case 2:
                    StatEvents.onEventWithLabel(this.activity, "10022", "书架_排序_按阅读时间（新-旧）");
                    break;
                default:
                    break;
            }
        }
        
        // List mode and the normal shelf both send refresh message 1. Search mode instead sorts
        // the current results with SortTask, and does nothing when there are no results.
        if (this.activity.mListMode) {
            this.activity.mRefreshHandler.sendEmptyMessage(1);
        } else if (this.activity.mSearchMode) {
            if (this.activity.mBooks != null && !this.activity.mBooks.isEmpty()) {
                Wait.run(this.activity.mActivity, new SortTask(this));
            }
        } else {
            this.activity.mRefreshHandler.sendEmptyMessage(1);
        }
    }
}
