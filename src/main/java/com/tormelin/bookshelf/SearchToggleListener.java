package com.tormelin.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * Toggles between list and shelf display, dropping the keyboard of the mode being left.
 */
class SearchToggleListener implements View.OnClickListener {
    final BookShelfActivity activity;

    SearchToggleListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The add menu is closed before the mode switch.
        activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);
        if (activity.mListMode) {
            EditText edit2 = (EditText) activity.mListContainer.findViewById(R.id.search_text);
            ClickGuard.hideKeyboard(edit2);
            activity.switchToShelfMode();
        } else {
            // The current page view may be null; in that case there is no keyboard to hide and the
            // switch still happens.
            View mShelf = activity.mPagerAdapter.getCurrentPageView();
            if (mShelf != null) {
                // In shelf mode the search box sits two parents above the page view.
                EditText edit1 = (EditText) ((View) mShelf.getParent().getParent()).findViewById(R.id.search_text);
                ClickGuard.hideKeyboard(edit1);
            }
            activity.switchToListMode();
        }
    }
}
