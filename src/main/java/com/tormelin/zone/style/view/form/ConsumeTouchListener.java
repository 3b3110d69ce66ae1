/*
 * Touch interceptor that returns true for every event, so it intercepts all touches whatever the
 * event.
 */
package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;

import com.tormelin.common.view.TouchInterceptor;

class ConsumeTouchListener implements TouchInterceptor {

    final StyleCommentFormView commentView;

    ConsumeTouchListener(StyleCommentFormView commentView) {
        this.commentView = commentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

}
