/*
 * Builds a StateListDrawable from one drawable per view state. StateListDrawable shows the first
 * entry whose states all match, so entries are added from most to least specific, and normal goes
 * last as the fallback.
 */
package com.tormelin.sensor;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableFactory {
	
	public static final String PRESSED = "pressed";
	public static final String SELECTED = "selected";
	public static final String FOCUSED = "focused";
	public static final String ENABLED_FOCUSED = "enabled_focused";
	
	public static final int[] PRESSED_ENABLED_STATE = new int[] { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	public static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };
	public static final int[] ENABLED_FOCUSED_STATE = new int[] { android.R.attr.state_enabled,
		android.R.attr.state_focused };
	public static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };
	public static final int[] FOCUSED_STATE = new int[] { android.R.attr.state_focused };
	public static final int[] WINDOW_FOCUSED_STATE = new int[] { android.R.attr.state_window_focused };
	public static final int[] EMPTY_STATE = new int[] {};
	
	/**
	 * 
	 * @param normal 为必须项。
	 * @param pressed 可为空
	 */
	public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable pressed, Drawable focused, Drawable windowFocused) {
		StateListDrawable result = null;
		// Without normal there is no fallback, so null is returned; each other drawable may be
		// null and is then left out.
		if (normal != null) {
			result = new StateListDrawable();
			if (selected != null) {
				// Added before pressed, so a view that is both selected and pressed shows
				// selected.
				result.addState(SELECTED_STATE, selected);
			}
			if (pressed != null) {
				result.addState(PRESSED_ENABLED_STATE, pressed);
			}
			if (focused != null) {
				// Added twice so that a focused view matches whether or not it is enabled.
				result.addState(ENABLED_FOCUSED_STATE, focused);
				result.addState(FOCUSED_STATE, focused);
			}
			if (windowFocused != null) {
				result.addState(WINDOW_FOCUSED_STATE, windowFocused);
			}
			// Matches any enabled view not caught above, and EMPTY_STATE matches every state, so
			// disabled views also get normal.
			result.addState(ENABLED_STATE, normal);
			result.addState(EMPTY_STATE, normal);
		}
		return result;
	}
}
