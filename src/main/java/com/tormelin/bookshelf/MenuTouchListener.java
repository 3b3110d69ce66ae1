/*
 * Touch handler on the popup that hides the menu when a touch ends or is cancelled above the
 * panel, unless a hide is already running.
 */
package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class MenuTouchListener implements View.OnTouchListener {
    final BookShelfAddMenu owner;
    private final View view;

    MenuTouchListener(BookShelfAddMenu owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            int[] location = new int[2];
            // Uses screen coordinates: with the panel top at 800, a release at raw y 500 hides the
            // menu and one at 900 does not.
            view.getLocationOnScreen(location);
            int top = location[1];
            if (event.getRawY() < top ){
                if (owner.canDismiss) {
                    view.startAnimation(owner.hideAnim);
                }
            }
        }
        // Touches are never consumed, so the panel's own click handlers still fire.
        return false;
    }
}
