/*
 * Builds one horizontal row of equal-width buttons from the form's Style7 items; other item kinds
 * are skipped. For each item, the builder is asked for the view matching its mock type, and that
 * view is configured like this one and bound to the item. When there is no mock type, no builder,
 * or no matching view, a plain red text button is used instead, and its click hands the item's
 * href to a FormActionClickListener.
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
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.fenlevel.swreader.R;

/**
 * 按钮条模块（OPT_WIDGET_BUTTON）：每个 Style7 条目一个按钮，横排等宽。
 * 条目的 mockType 有对应视图（ZoneStyleManager 的 MockType 表）时用该视图，否则是一个普通按钮，
 * 点击把链接交给所在页面。
 */
public class StyleWidgetMockFormView extends FormView {

	public StyleWidgetMockFormView(Context context) {
		super(context);
	}

	public StyleWidgetMockFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.OPT_WIDGET_BUTTON;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		// 5 dp is used as both the row padding and each button's side margin, so neighbouring
		// buttons end up two margins apart.
		int pad = ClickGuard.dipToPx(5f);
		row.setPadding(pad, pad, pad, pad);
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				// Only Style7 items become buttons; any other kind is passed over.
				if (!(item instanceof ProtocolData.PortalItem_Style7)) {
					continue;
				}
				ProtocolData.PortalItem_Style7 buttonItem = (ProtocolData.PortalItem_Style7) item;
				// Tries the mock-type view first; null means the plain button below is used.
				View button = createMockView(buttonItem, bundle);
				if (button == null) {
					button = createButton(buttonItem);
				}
				// Zero width with weight 1 splits the row evenly; with three buttons, each gets a
				// third of the width left after padding and margins.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
						1f);
				lp.setMargins(pad, 0, pad, 0);
				row.addView(button, lp);
			}
		}
		addContentView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 条目 mockType 对应的视图；没有时为 null */
	private View createMockView(ProtocolData.PortalItem_Style7 buttonItem, Bundle bundle) {
		// Maps the item's raw mock type value to the enum; NONE means no special view.
		NdDataConst.MockType mockType = NdDataConst.MockType.toMockType(buttonItem.mockType);
		// Without a builder, every button is a plain button.
		if (mockType == NdDataConst.MockType.NONE || formViewBuilder == null) {
			return null;
		}
		// Null when the builder has no view for this mock type.
		FormView view = formViewBuilder.findFormView(getContext(), buttonItem, mockType);
		if (view == null) {
			return null;
		}
		// The view is reset, then this view's collaborators are copied in before the item is
		// bound, so the tile loads images and reports clicks through the same objects.
		view.reset();
		view.setStyleView(getStyleView());
		view.setFormViewBuilder(formViewBuilder);
		view.setDrawablePullover(drawablePullover);
		view.setDrawableObserver(drawableObserver);
		view.setFormListener(formListener);
		view.setOnStyleClickListener(onStyleClickListener);
		// The item-state listener is also passed on here.
		view.setOnItemStateChangedListener(onItemStateChangedListener);
		// Binds the single item, not the whole form, then refreshes.
		view.set(buttonItem, bundle);
		view.refresh(true);
		return view;
	}

	/**
	 * A fallback button: white single-line caption on the red selector, cut off with an ellipsis
	 * at the end.
	 */
	private View createButton(ProtocolData.PortalItem_Style7 buttonItem) {
		TextView button = new TextView(getContext());
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setTextSize(16);
		int pad = ClickGuard.dipToPx(8f);
		button.setPadding(pad, pad, pad, pad);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.btn_style_red_selector);
		button.setText(buttonItem.caption);
		// The listener holds this view and the href and runs the link when clicked.
		button.setOnClickListener(new FormActionClickListener(this, buttonItem.href));
		return button;
	}
}
