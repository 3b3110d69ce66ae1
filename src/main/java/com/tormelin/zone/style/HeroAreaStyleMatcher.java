/*
 * Filter that accepts a form view whose style is the requested enum constant. For DETAIL_HERO the
 * view must also match the requested hero area type.
 */
package com.tormelin.zone.style;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.zone.style.view.FormView;

class HeroAreaStyleMatcher implements ZoneStyleManager.HeroAreaFilter {
    final ZoneStyleManager manager;

	HeroAreaStyleMatcher(ZoneStyleManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean accept(FormView instance, Enum<?> style,
			HeroAreaType type) {
		boolean result = false;
		// Null views are rejected.
		if (instance != null) {
			Enum<?> curStyle = instance.getFormStyle();
			if (curStyle == style && (curStyle != FormStyle.DETAIL_HERO || instance.isHeroAreaType(type))) {
				result = true;
			}
		}
		return result;		
	}
}
