/*
 * Hero module variant that also shows a centred more row, as long as the form has a tab button
 * action.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 带“更多”按钮的英雄区（HERO_MORE）。
 */
public class HeroAreaMoreFormView extends HeroAreaFormView {

	public HeroAreaMoreFormView(Context context) {
		super(context);
	}

	public HeroAreaMoreFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getHeroAreaType() {
		return NdDataConst.HeroAreaType.HERO_MORE;
	}

	@Override
	boolean showMore() {
		return true;
	}
}
