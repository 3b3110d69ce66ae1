package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.fenlevel.swreader.R;

/**
 * Puts the list-mode switch into the first slot of the shelf menu.
 */
class ListModeHandler extends Handler {
    final BookShelfActivity activity;

    ListModeHandler(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
                // Every message, whatever its what, rebuilds slot 0 with the list-mode icon, label
                // and mSwitchModeClickListener.
                this.activity.mShelfMenu.setItem(0, R.drawable.switch_mode_selector_list,
                        R.string.menu_list_mode, this.activity.mSwitchModeClickListener);
    }
}
