/*
 * Shows a WIN_MESSAGE portal form as an optional caption row followed by one text row per Style5
 * or Style4 item, in list order, inside a vertical container handed to the FormView base. Style5
 * rows show the introduce text after StyleHelper trims its surrounding newlines and normalizes its
 * line breaks, and they carry no link. Style4 rows show the title and pass the item's href to the
 * row. Items of any other type add nothing.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;

/**
 * 消息模块（WIN_MESSAGE）：标题行下是几段 HTML 文字（Style5 的介绍、Style4 的标题）。
 */
public class StyleWinMessageFormView extends FormView {

	public StyleWinMessageFormView(Context context) {
		super(context);
	}

	public StyleWinMessageFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.WIN_MESSAGE;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout list = FormItems.vertical(getContext());
		// createCaption may return null, and then no caption row is added.
		View caption = FormItems.createCaption(this, form);
		if (caption != null) {
			list.addView(caption, FormItems.matchWrap());
		}
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				// row stays null for any item type not handled below, so that item is skipped.
				View row = null;
				if (item instanceof ProtocolData.PortalItem_Style5) {
					String text = StyleHelper.normalizeLineBreaks(StyleHelper
							.trimNewlines(((ProtocolData.PortalItem_Style5) item).introduce));
					row = FormItems.createTextRow(this, text, null, true);
				} else if (item instanceof ProtocolData.PortalItem_Style4) {
					ProtocolData.PortalItem_Style4 linkItem = (ProtocolData.PortalItem_Style4) item;
					row = FormItems.createTextRow(this, linkItem.title, linkItem.href, true);
				}
				if (row != null) {
					list.addView(row, FormItems.matchWrap());
				}
			}
		}
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
