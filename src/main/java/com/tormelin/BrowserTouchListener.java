/*
 * Tells the browser activity through onWebTouchDown when a finger first touches its view.
 */
package com.tormelin;

import android.view.MotionEvent;
import android.view.View;

class BrowserTouchListener implements View.OnTouchListener {
    final BaseBrowserActivity activity;

    BrowserTouchListener(BaseBrowserActivity baseBrowserActivity) {
        this.activity = baseBrowserActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			this.activity.onWebTouchDown();
		}
        // Returning false leaves the event unconsumed, so the view still handles it as usual.
        return false;
    }
}
