/*
 * On click, logs a stats event, then moves the shelf to list mode and refreshes the buttons.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.StatEvents;

/**
 * Switches to list mode.
 *
 */
class ListModeClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    ListModeClickListener(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        StatEvents.onEventWithLabel(activity, "10015", "\u4e66\u67b6_\u6309\u94ae_\u5217\u8868\u6a21\u5f0f");

        // Saving the page here lets ShelfScrollCallback.onPageSettled skip its scroll reset once
        // for this page.
        activity.mLastScrollPage = activity.mViewPager.getCurrentItem();
        activity.hideSoftInput();
        activity.switchToListMode();
        activity.updateButtons();
    }
}
