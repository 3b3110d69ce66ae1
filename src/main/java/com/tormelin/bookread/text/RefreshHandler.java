/*
 * Calls prepareContent(false) on the reader activity for any message; the message's what and obj
 * are ignored.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

    final TextViewerActivity activity;

    RefreshHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.prepareContent(false);
    }
}
