/*
 * Handler that turns a message with what 0 into a run of the activity's ShelfInitRunnable on this
 * handler's thread; any other code is ignored.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

class ActionHandler extends Handler {
    final BookShelfActivity activity;

    ActionHandler(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                // run() is called directly, so the init work finishes inside handleMessage.
                activity.new ShelfInitRunnable().run();
                break;
            default:
                break;
        }
    }
}
