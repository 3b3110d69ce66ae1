/*
 * Handler that maps message codes 0 to 8 onto refresh, unlock, edit-mode and guide actions by
 * reading and writing the BookShelfActivity fields and methods directly. It runs them on the
 * looper of the thread that created it, and any other code goes to the base Handler.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.tormelin.common.guide.WizardGuide;

class BookShelfHandler extends Handler {
    final BookShelfActivity activity;


    BookShelfHandler(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.mListLayout.refresh();
                activity.refreshCurrentPage();
                activity.resetList();
                break;

            case 1:
                activity.refreshBooks();
                activity.refreshCurrentPage();
                activity.updateSyncPanel();
                break;

            case 2:
                activity.refreshCurrentPage();
                break;

            case 3:
                // Code 3 saves mListLoadedCount into mRestoreCount before refreshBooks runs. When
                // mVisibleBooks is null, the saved count is 0 instead.
                activity.mRestoreCount = ((activity.mVisibleBooks != null)
                        ? activity.mListLoadedCount
                        : 0);
                activity.refreshBooks();
                break;

            case 4:
                // Code 4 only clears the touch lock; code 7 is the case that can set it.
                activity.mTouchLocked = false;
                break;

            case 5:
                activity.refreshAllPages();
                break;

            case 6:
                activity.exitEditMode();
                break;

            case 7:
                // Code 7 does nothing when there is no pager adapter. In search mode it only
                // refreshes the current page, and in edit mode or with no file helper it does
                // nothing. Otherwise it recomputes the touch lock from shouldLockTouch.
                if (activity.mPagerAdapter != null) {
                    if (activity.mEditMode || activity.mSearchMode || activity.mFileHelper == null) {
                        if (activity.mSearchMode) {
                            activity.refreshCurrentPage();
                        }
                    } else {
                        activity.mTouchLocked = activity.shouldLockTouch();
                    }
                }
                break;

            case 8:
                WizardGuide.showGuideAt(activity, WizardGuide.GuideType.book_shelf_file, 10);
                break;

            default:
                super.handleMessage(msg);
        }
    }
}
