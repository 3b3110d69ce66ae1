/*
 * Hero module view. bindData runs the base binding, then adds the list that createHero builds from
 * the form. The two package hooks showMore and showInfo return false here, and subclasses override
 * them to add a more row or subtitle text. createHero is static so it can build rows for any
 * FormView.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fenlevel.swreader.R;

/**
 * 英雄区（HERO）：模块里的书（Style8）或封面条目（Style2），封面在左，书名和标题在右。
 * HeroAreaMoreFormView 另加“更多”按钮，HeroAreaMoreInfoFormView 再加副标题说明。
 */
public class HeroAreaFormView extends FormView {

	public HeroAreaFormView(Context context) {
		super(context);
	}

	public HeroAreaFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getHeroAreaType() {
		return NdDataConst.HeroAreaType.HERO;
	}

	/**
	 * Hook read on each bindData; when true, createHero adds a centred more row.
	 */
	boolean showMore() {
		return false;
	}

	/**
	 * Hook read on each bindData; when true, each book row also shows the form's subCaption as
	 * HTML.
	 */
	boolean showInfo() {
		return false;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The base binding runs first, and the hero list is added only for PortalForm data.
		super.bindData(data, bundle);
		if (data instanceof ProtocolData.PortalForm) {
			addContentView(createHero(this, (ProtocolData.PortalForm) data, showMore(), showInfo()),
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** 书头：每个 Style8 / Style2 条目一行 */
	static View createHero(FormView formView, ProtocolData.PortalForm form, boolean more, boolean info) {
		// Each row is built the same way: cover on the left, then a text column with the name, the
		// caption and, if asked for, the info text.
		Context context = formView.getContext();
		LinearLayout list = FormItems.vertical(context);
		int pad = ClickGuard.dipToPx(10f);
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				String title;
				String img;
				// Only Style2 items carry a link, so Style8 rows are never clickable.
				String href = null;
				if (item instanceof ProtocolData.PortalItem_Style8) {
					title = ((ProtocolData.PortalItem_Style8) item).title;
					img = ((ProtocolData.PortalItem_Style8) item).img;
				} else if (item instanceof ProtocolData.PortalItem_Style2) {
					title = ((ProtocolData.PortalItem_Style2) item).title;
					img = ((ProtocolData.PortalItem_Style2) item).img;
					href = ((ProtocolData.PortalItem_Style2) item).href;
				} else {
					// Items of any other type add no row.
					continue;
				}
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(pad, pad, pad, pad);
				StyleBookCoverView cover = new StyleBookCoverView(context);
				cover.setDrawablePullover(formView.getDrawablePullover());
				cover.setImageUrl(img);
				// Covers have a fixed size of 90 by 120 dp.
				row.addView(cover, new LinearLayout.LayoutParams(ClickGuard.dipToPx(90f), ClickGuard.dipToPx(120f)));
				LinearLayout text = FormItems.vertical(context);
				text.setPadding(pad, 0, 0, 0);
				TextView name = new TextView(context);
				name.setTextSize(19);
				name.setTextColor(context.getResources().getColor(R.color.uniform_dark_gray));
				name.setText(title);
				formView.applyStyle(name, ViewFlags.TEXT);
				text.addView(name, FormItems.matchWrap());
				// The caption is skipped when it matches the title, so a title "Top" with caption
				// "Top" shows only once.
				if (!TextUtils.isEmpty(form.caption) && !form.caption.equals(title)) {
					TextView caption = new TextView(context);
					caption.setTextSize(15);
					caption.setTextColor(context.getResources().getColor(R.color.uniform_light_gray));
					caption.setText(form.caption);
					text.addView(caption, FormItems.matchWrap());
				}
				// The info text has no link, so createTextRow makes it not clickable.
				if (info && !TextUtils.isEmpty(form.subCaption)) {
					text.addView(FormItems.createTextRow(formView, form.subCaption, null, true), FormItems.matchWrap());
				}
				// Weight 1 with zero width lets the text column fill what the cover leaves.
				row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				if (!TextUtils.isEmpty(href)) {
					row.setBackgroundResource(R.drawable.list_selector);
					row.setOnClickListener(new FormActionClickListener(formView, href));
				}
				list.addView(row, FormItems.matchWrap());
			}
		}
		// The more row needs an action; a button caption without an action shows nothing.
		if (more && !TextUtils.isEmpty(form.tabButtonAction)) {
			TextView moreView = FormItems.createTextRow(formView,
					TextUtils.isEmpty(form.tabButtonCaption) ? context.getString(R.string.usergrade_sms_load_more)
							: form.tabButtonCaption, form.tabButtonAction, false);
			moreView.setGravity(Gravity.CENTER);
			list.addView(moreView, FormItems.matchWrap());
		}
		return list;
	}
}
