/*
 * Touch listener that turns a finger lift on one view into a debounced click on a target view, and
 * clears the target's pressed state on lift or cancel.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.util.ClickGuard;

class ClickDebounceTouchListener implements View.OnTouchListener {

    final StyleCommentFormView commentView;
    private final View targetView;

    ClickDebounceTouchListener(StyleCommentFormView commentView, View targetView) {
        this.commentView = commentView;
        this.targetView = targetView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // 点击防抖
                if (ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
                    targetView.performClick();
                    targetView.setPressed(false);
                    return true;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_CANCEL:
                targetView.setPressed(false);
                return true;
        }
        // Down, move and any other action are consumed.
        return true;
    }

}
