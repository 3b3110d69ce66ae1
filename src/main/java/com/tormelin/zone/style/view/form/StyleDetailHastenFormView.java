/*
 * Builds the hasten module as a vertical list: an optional caption row, one text row for each
 * Style5 or Style4 item, and, when the form has an action, a red button. The button's click
 * listener receives this view and the whole form. The result listener is shared and created once
 * with the view, so it is ready before any click. Data that is not a PortalForm produces no
 * content.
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

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.FormView;
import com.fenlevel.swreader.R;

/**
 * 详情页催更模块（DETAIL_HASTEN）：说明文字（Style5 / Style4）和催更按钮。
 * 按钮执行 tabButtonAction，成功后整页重新加载（HastenFormReadCallback）。
 */
public class StyleDetailHastenFormView extends FormView {

	/**
	 * Built once for each view instance and kept across rebinds; it holds a reference to this
	 * view.
	 */
	final ReaduserdoNdAction.NdActionResultListener actionView = new HastenFormReadCallback(this);

	public StyleDetailHastenFormView(Context context) {
		super(context);
	}

	public StyleDetailHastenFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.DETAIL_HASTEN;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The base bind always runs first, even when the data is not a form.
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout list = FormItems.vertical(getContext());
		// A null or empty caption adds no row, so the list may start straight with the items.
		if (!TextUtils.isEmpty(form.caption)) {
			list.addView(FormItems.createTextRow(this, form.caption, null, true), FormItems.matchWrap());
		}
		// Style5 items become plain text rows with no link, and Style4 items become rows that open
		// their href; other kinds are skipped.
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				if (item instanceof ProtocolData.PortalItem_Style5) {
					list.addView(FormItems.createTextRow(this, ((ProtocolData.PortalItem_Style5) item).introduce, null,
							true), FormItems.matchWrap());
				} else if (item instanceof ProtocolData.PortalItem_Style4) {
					ProtocolData.PortalItem_Style4 linkItem = (ProtocolData.PortalItem_Style4) item;
					list.addView(FormItems.createTextRow(this, linkItem.title, linkItem.href, true), FormItems.matchWrap());
				}
			}
		}
		// There is no button when the action is null or empty, even if a button caption is
		// present.
		if (!TextUtils.isEmpty(form.tabButtonAction)) {
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			// The same 8 dp value serves as both the button's inner padding and its outer margins.
			int pad = ClickGuard.dipToPx(8f);
			button.setPadding(pad, pad, pad, pad);
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundResource(R.drawable.btn_style_red_selector);
			button.setText(form.tabButtonCaption);
			// The listener receives the whole form, not just the action, so it can read any of the
			// form's fields when clicked.
			button.setOnClickListener(new HastenTabClickListener(this, form));
			LinearLayout.LayoutParams lp = FormItems.matchWrap();
			lp.setMargins(pad, pad, pad, pad);
			list.addView(button, lp);
		}
		// The content fills the width and its height wraps the list.
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
