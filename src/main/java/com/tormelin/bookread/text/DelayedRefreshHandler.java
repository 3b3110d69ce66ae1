/*
 * On any message, reloads the chapter through the activity reached via the InitFinishHandler it
 * was built with. InitFinishHandler posts here after 100 ms when pendingReload is set.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class DelayedRefreshHandler extends Handler {

    final InitFinishHandler handler;

    DelayedRefreshHandler(InitFinishHandler handler){
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        handler.activity.loadChapter(true, false, 0, false, false);
    }
}
