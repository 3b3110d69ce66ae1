/*
 * Refreshes the viewer's content on every message, whatever its what, arg or obj fields hold.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class ReadHandler extends Handler {
    final TextViewerActivity activity;

    ReadHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refreshContent();
    }
}
