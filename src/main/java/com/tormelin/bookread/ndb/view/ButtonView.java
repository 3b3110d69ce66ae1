/*
 * Swaps a view's background between a normal and a pressed drawable resource as touch events pass
 * through it.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Helper class for a button like NDB layer.
 *
 */
public class ButtonView extends View {

	private int normalBackground;
	private int pressedBackground;

	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attributes are read without a namespace and default to 0. The normal background is
		// applied at construction only when it is positive.
		normalBackground = attrs.getAttributeResourceValue(null, "normalBackground", 0);
		pressedBackground = attrs.getAttributeResourceValue(null, "pressedBackground", 0);
		
		if(normalBackground > 0) {
			setBackgroundResource(normalBackground);
		}
	}
	
	public ButtonView(Context context) {
		super(context);
	}
	
	public void setResource(int normal, int pressed) {
		this.normalBackground = normal;
		this.pressedBackground = pressed;
		setBackgroundResource(normalBackground);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The framework's result is returned unchanged. Down and move show the pressed resource,
		// and any other action restores the normal one. A resource of 0 removes the background.
		boolean retValue = super.dispatchTouchEvent(event);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(pressedBackground);
			break;
		default:
			setBackgroundResource(normalBackground);
			break;
		}
		return retValue;
	}
	
}
