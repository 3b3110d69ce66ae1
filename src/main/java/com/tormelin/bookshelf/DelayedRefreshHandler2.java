/*
 * Reloads the books of the owning listener's activity when any message arrives, without looking at
 * the message.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

class DelayedRefreshHandler2 extends Handler {
    final EditModeClickListener owner;

    DelayedRefreshHandler2(EditModeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.activity.reloadBooks(false);
    }
}
