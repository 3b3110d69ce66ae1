package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.AboutActivity;

/**
 * Opens the About screen (version, update check) and closes the shelf menu.
 */
class OpenAboutListener implements View.OnClickListener {
    final BookShelfActivity activity;

    OpenAboutListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
        activity.mShelfMenu.hide(activity.mActivity, activity.mAddButton, false);
    }
}
