/*
 * Click handler that toggles the shelf between list and shelf display. It first hides the shelf
 * menu and the keyboard of the search field being left.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class SearchToggleListener implements View.OnClickListener {
    final BookShelfActivity activity;

    SearchToggleListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);
        if (activity.mListMode) {
            EditText listSearchText = (EditText) activity.mListContainer.findViewById(R.id.search_text);
            ClickGuard.hideKeyboard(listSearchText);
            activity.switchToShelfMode();
        } else {
            View pageView = activity.mPagerAdapter.getCurrentPageView();
            if (pageView != null) {
                // In shelf mode the search field is found two parent levels above the current page
                // view; with no current page the keyboard step is skipped.
                EditText shelfSearchText = (EditText) ((View) pageView.getParent().getParent()).findViewById(R.id.search_text);
                ClickGuard.hideKeyboard(shelfSearchText);
            }
            activity.switchToListMode();
        }
    }
}
