/*
 * When an interceptor is set, its answer alone decides whether this layout takes touch events from
 * its children. Returning true sends the rest of the gesture to this layout's own onTouchEvent.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose touch interception can be decided from outside (setOnInterceptTouchListener).
 */
public class ILinearLayout extends LinearLayout {

	private TouchInterceptor interceptor;

	public ILinearLayout(Context context) {
		super(context);
	}

	public ILinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInterceptTouchListener(TouchInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptor != null) {
			return interceptor.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
