/*
 * On click, closes the shelf menu if it is open and sets edit mode. In list mode, the list layout,
 * the buttons and the full-screen state are updated at once. In grid mode, only a book reload is
 * scheduled 300 ms later through DelayedRefreshHandler2.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.home.Changdu;

/**
 * Turns on the edit mode.
 *
 */
class EditModeClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    EditModeClickListener(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        if (activity.mShelfMenu.isShowing())
            activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);

        activity.mEditMode = true;

        if (activity.mListMode) {
            activity.mListLayout.enterEditState();
            activity.mListLayout.refresh();
            ((Changdu)activity.getParent()).setSlidingEnable(false);
            activity.updateEditButtons();
            activity.updateButtons();
            activity.updateFullScreen();
            activity.mListAdapter.notifyDataSetChanged();
        } else {
            // Refresh after a short delay
            new DelayedRefreshHandler2(this).sendEmptyMessageDelayed(0, 300L);
        }
    }
}
