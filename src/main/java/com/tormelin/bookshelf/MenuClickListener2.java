package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.StatEvents;

/**
 * Menu button: enters edit mode and dismisses the shelf menu if it is showing.
 */
class MenuClickListener2 implements View.OnClickListener {
    final BookShelfActivity activity;

    MenuClickListener2(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // Ignored once edit mode is on, so the event is logged only when edit mode is entered. The
        // shelf menu is dismissed after edit mode starts.
        if (!activity.mEditMode) {
            StatEvents.onEventWithLabel(activity, "10012", "\u4e66\u67b6_\u6309\u94ae_\u83dc\u5355");
            activity.enterEditMode(true);
            if (activity.mShelfMenu.isShowing()) {
                activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, true);
            }
        }
    }
}
