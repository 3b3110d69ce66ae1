/*
 * Shows a WIN_EDIT portal form as an optional caption row and a text box of several lines, and
 * exposes the box and the form's first Style14 item to the hosting page. Each bindData call with a
 * PortalForm rebuilds the content and replaces both fields, so callers should read getEditText and
 * getButtonData after binding. Before the first PortalForm is bound, both getters return null.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;

/**
 * 编辑模块（WIN_EDIT）：标题行和一个多行输入框；提交的地址与字数限制在 Style14 条目里
 * （getButtonData），由所在页面读取输入后提交。
 */
public class WinEditFormView extends FormView {

	private EditText editText;
	private ProtocolData.PortalItem_Style14 buttonData;

	public WinEditFormView(Context context) {
		super(context);
	}

	public WinEditFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.WIN_EDIT;
	}

	public EditText getEditText() {
		return editText;
	}

	public ProtocolData.PortalItem_Style14 getButtonData() {
		return buttonData;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		// This is cleared first so that a form without a Style14 item does not keep the previous
		// form's item. Only the first Style14 item in the list is kept.
		buttonData = null;
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				if (item instanceof ProtocolData.PortalItem_Style14) {
					buttonData = (ProtocolData.PortalItem_Style14) item;
					break;
				}
			}
		}
		LinearLayout list = FormItems.vertical(getContext());
		if (!TextUtils.isEmpty(form.caption)) {
			list.addView(FormItems.createTextRow(this, form.caption, null, true), FormItems.matchWrap());
		}
		editText = new EditText(getContext());
		// Text starts at the top left and the box is at least five lines tall. The form's
		// subCaption, when present, becomes its hint.
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setMinLines(5);
		if (!TextUtils.isEmpty(form.subCaption)) {
			editText.setHint(form.subCaption);
		}
		editText.addTextChangedListener(new EditTextWatcher(this));
		// The box gets a 10 dp margin on every side inside the full-width list.
		int pad = ClickGuard.dipToPx(10f);
		LinearLayout.LayoutParams lp = FormItems.matchWrap();
		lp.setMargins(pad, pad, pad, pad);
		list.addView(editText, lp);
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
