/*
 * Hero module variant that keeps the parent's more row and also shows the form's subCaption as
 * HTML text under each book's name.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.netprotocol.NdDataConst;

/**
 * 带“更多”按钮和副标题说明的英雄区（HERO_MORE_INFO）。
 */
public class HeroAreaMoreInfoFormView extends HeroAreaMoreFormView {

	public HeroAreaMoreInfoFormView(Context context) {
		super(context);
	}

	public HeroAreaMoreInfoFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getHeroAreaType() {
		return NdDataConst.HeroAreaType.HERO_MORE_INFO;
	}

	@Override
	boolean showInfo() {
		return true;
	}
}
