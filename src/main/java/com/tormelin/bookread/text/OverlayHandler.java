/*
 * Stops the page animator on any message, if there is one. If autoScrollStopped is not yet set, it
 * sets the flag and starts auto-scroll in the configured style. Later messages then find the flag
 * set and do not start scrolling again.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class OverlayHandler extends Handler {

    final TextViewerActivity activity;

    OverlayHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.textDraw != null && activity.textDraw.getPageAnimator() != null) {
            activity.textDraw.getPageAnimator().stop();
        }
        if (!activity.autoScrollStopped) {
            activity.autoScrollStopped = true;
            activity.startAutoScroll(activity.settings.getScrollStyle());
        }
    }
}
