package com.tormelin.common.view;

import android.view.MotionEvent;

/**
 * Decides for an ILinearLayout whether it takes a touch event away from its children.
 */
public interface TouchInterceptor {
	boolean onInterceptTouchEvent(MotionEvent event);
}
