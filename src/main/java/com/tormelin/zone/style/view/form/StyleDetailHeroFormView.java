/*
 * Builds the detail header. If the form maps to a hero area type and the builder can find a view
 * for it, that view is configured like this one and becomes the content. Otherwise a default
 * header is built directly from the form.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;

/**
 * 详情页头部模块（DETAIL_HERO）：书的封面、书名和标题。模块里有 Style10 条目时按其英雄区类型
 * 用 HeroArea* 视图显示（ZoneStyleManager 的 HeroAreaType 表），否则直接显示书头。
 */
public class StyleDetailHeroFormView extends FormView {

	public StyleDetailHeroFormView(Context context) {
		super(context);
	}

	public StyleDetailHeroFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.DETAIL_HERO;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Derived from the form itself; NONE means no special hero view is wanted.
		NdDataConst.HeroAreaType heroType = StyleHelper.getHeroAreaType(form);
		// A missing builder also leads to the default header below.
		if (heroType != NdDataConst.HeroAreaType.NONE && formViewBuilder != null) {
			FormView hero = formViewBuilder.findFormView(getContext(), form, heroType);
			if (hero != null) {
				// The found view is reset first, then this view's style view, builder, image
				// helpers and listeners are copied into it, so it loads pictures and reports
				// clicks the same way.
				hero.reset();
				hero.setStyleView(getStyleView());
				hero.setFormViewBuilder(formViewBuilder);
				hero.setDrawablePullover(drawablePullover);
				hero.setDrawableObserver(drawableObserver);
				hero.setFormListener(formListener);
				hero.setOnStyleClickListener(onStyleClickListener);
				// set binds the form, and refresh(true) comes only after all collaborators are in
				// place.
				hero.set(form, bundle);
				hero.refresh(true);
				addContentView(hero, params);
				// Returns early so the default header is not added as well.
				return;
			}
		}
		// Reached when the type is NONE, there is no builder, or the builder returned null.
		addContentView(HeroAreaFormView.createHero(this, form, false, false), params);
	}
}
