/*
 * Toggles the auto-scroll control panel when an autoScroller exists. A MotionEvent in obj supplies
 * screen coordinates as the anchor point; otherwise the point is null. The check what == 0 is
 * passed as the second argument. ViewTouchListener sends what 0 with a copy of the down event.
 * textDraw is then told whether the panel ended up visible.
 */
package com.tormelin.bookread.text;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

class RollingPanelHandler extends Handler {

    final TextViewerActivity activity;

    RollingPanelHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.autoScroller != null) {
            PointF point = null;
            if (msg.obj != null && msg.obj instanceof MotionEvent) {
                MotionEvent ev = (MotionEvent) msg.obj;
                point = new PointF(ev.getRawX(), ev.getRawY());
            }
            activity.autoScroller.togglePanel(point, msg.what == 0);
            activity.textDraw.setRollingPanelVisable(activity.autoScroller.isPanelVisible());
        }
    }
}
