/*
 * Filter that accepts a form view whose style is the very same enum constant as the requested one.
 * For OPT_WIDGET_BUTTON the view must also report the requested mock type.
 */
package com.tormelin.zone.style;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.zone.style.view.FormView;

class ButtonStyleMatcher implements ZoneStyleManager.MockFilter {
    final ZoneStyleManager manager;

	ButtonStyleMatcher(ZoneStyleManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean accept(FormView instance, Enum<?> style,
			MockType type) {
		boolean result = false;
		// Null views are rejected.
		if (instance != null) {
			Enum<?> curStyle = instance.getFormStyle();
	        if (curStyle == style && (curStyle != FormStyle.OPT_WIDGET_BUTTON || instance.isMockType(type))) {
	            result = true;
	        }
		}
		return result;

	}
}
