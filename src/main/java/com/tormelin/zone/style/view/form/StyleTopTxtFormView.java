/*
 * Builds a simple text list. An optional caption view comes first, then one text row for each
 * Style4, Style2 or Style7 item, each opening that item's href when clicked. Items of other kinds
 * are skipped, and data that is not a PortalForm adds no content.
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
import com.tormelin.zone.style.view.FormView;

/**
 * 文字列表模块（TOP_TXT）：标题行下每个条目一行文字，点击打开条目链接。
 */
public class StyleTopTxtFormView extends FormView {

	public StyleTopTxtFormView(Context context) {
		super(context);
	}

	public StyleTopTxtFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.TOP_TXT;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		// The base bind runs before the type check.
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout list = FormItems.vertical(getContext());
		// May return null, and then the list starts with the first item row.
		View caption = FormItems.createCaption(this, form);
		if (caption != null) {
			list.addView(caption, FormItems.matchWrap());
		}
		// A null item list gives a list holding at most the caption.
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				// Stays null for kinds not handled below, which is how they are skipped.
				View row = null;
				// Style4 and Style2 items supply their title, and Style7 items supply their
				// caption; all three supply their href.
				if (item instanceof ProtocolData.PortalItem_Style4) {
					ProtocolData.PortalItem_Style4 linkItem = (ProtocolData.PortalItem_Style4) item;
					row = FormItems.createTextRow(this, linkItem.title, linkItem.href, true);
				} else if (item instanceof ProtocolData.PortalItem_Style2) {
					ProtocolData.PortalItem_Style2 coverItem = (ProtocolData.PortalItem_Style2) item;
					row = FormItems.createTextRow(this, coverItem.title, coverItem.href, true);
				} else if (item instanceof ProtocolData.PortalItem_Style7) {
					ProtocolData.PortalItem_Style7 buttonItem = (ProtocolData.PortalItem_Style7) item;
					row = FormItems.createTextRow(this, buttonItem.caption, buttonItem.href, true);
				}
				// An unhandled item kind adds nothing and leaves no gap.
				if (row != null) {
					list.addView(row, FormItems.matchWrap());
				}
			}
		}
		// Fills the width; the height follows the number of rows.
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
