/*
 * Click handler that hides the shelf menu and then opens search in the current display mode.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenlevel.swreader.R;

class SearchFocusListener implements View.OnClickListener {
    final BookShelfActivity activity;

    SearchFocusListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);
        // In list mode the header is shown, the search field takes focus and the keyboard opens
        // with flag 2, SHOW_FORCED; in shelf mode the activity scrolls to its search area instead.
        if (activity.mListMode) {
            activity.mListLayout.showHeader();
            EditText searchText = (EditText)activity.mListContainer.findViewById(R.id.search_text);
            searchText.requestFocus();
            InputMethodManager keyboard = (InputMethodManager)activity.getSystemService("input_method");
            keyboard.showSoftInput(searchText,2);
        }
        else
        {
            activity.scrollToSearch();
        }
    }
}
