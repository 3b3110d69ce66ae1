package com.tormelin.bookread.text;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements View.OnTouchListener {

    final TextViewerActivity activity;

    ViewTouchListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips pointer index bits, so only a first-finger down matches. It is
        // consumed only when text is ready, and a copy of the event is forwarded as obj.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) && (activity.textDraw != null) && (activity.textDraw.isTextReady())) {
            activity.rollingPanelHandler.sendMessage(activity.rollingPanelHandler.obtainMessage(0, MotionEvent.obtain(event)));
            return true;
        }
        return false;
    }
}
