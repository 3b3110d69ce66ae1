/*
 * Static helpers that build plain views for module views in code: a caption row with an optional
 * subtitle and button, a text row that can be clicked, and small layout shortcuts. Every helper
 * takes the FormView for its context and applies its text style to the text it creates.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.fenlevel.swreader.R;

/**
 * 各模块视图共用的小部件：模块标题行（标题、副标题和右侧“更多”按钮）、条目文字行。
 */
final class FormItems {

	/**
	 * Only static helpers, so no instances.
	 */
	private FormItems() {
	}

	/** 标题行；没有标题也没有按钮时为 null。按钮点击执行 form.tabButtonAction */
	static View createCaption(final FormView formView, final ProtocolData.PortalForm form) {
		// A subtitle on its own does not make a row, because only caption and button text are
		// checked.
		if (form == null || (TextUtils.isEmpty(form.caption) && TextUtils.isEmpty(form.tabButtonCaption))) {
			return null;
		}
		Context context = formView.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = ClickGuard.dipToPx(10f);
		// Padding is 10dp on the sides and half of that, 5dp, on the top and bottom.
		row.setPadding(pad, pad / 2, pad, pad / 2);
		TextView caption = new TextView(context);
		caption.setTextSize(17);
		caption.setSingleLine(true);
		caption.setTextColor(context.getResources().getColor(R.color.uniform_black_red_selector));
		caption.setText(form.caption);
		// The zero width with weight 1 lets the caption take the leftover width, which pushes the
		// subtitle and the button to the right edge.
		row.addView(caption, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		if (!TextUtils.isEmpty(form.subCaption)) {
			TextView sub = new TextView(context);
			sub.setTextSize(13);
			sub.setTextColor(context.getResources().getColor(R.color.uniform_light_gray));
			sub.setText(form.subCaption);
			row.addView(sub, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (!TextUtils.isEmpty(form.tabButtonCaption)) {
			TextView more = new TextView(context);
			more.setTextSize(14);
			more.setTextColor(context.getResources().getColor(R.color.uniform_red));
			more.setText(form.tabButtonCaption);
			more.setPadding(pad, 0, 0, 0);
			// The button sends form.tabButtonAction, even if that action is empty.
			more.setOnClickListener(new FormActionClickListener(formView, form.tabButtonAction));
			row.addView(more, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Only the caption is styled; the subtitle and the button keep the colours set above.
		formView.applyStyle(caption, ViewFlags.TEXT);
		return row;
	}

	/** 一行文字（可含 HTML）；有链接时整行可点 */
	static TextView createTextRow(FormView formView, String text, String href, boolean html) {
		Context context = formView.getContext();
		TextView row = new TextView(context);
		int pad = ClickGuard.dipToPx(10f);
		row.setPadding(pad, pad, pad, pad);
		row.setTextSize(16);
		row.setTextColor(context.getResources().getColor(R.color.uniform_dark_gray));
		if (text == null) {
			// A null text is shown as an empty row instead of being passed to setText or
			// Html.fromHtml.
			text = "";
		}
		row.setText(html ? Html.fromHtml(text) : text);
		// With no link the row gets neither the selector background nor a click listener, so it
		// gives no feedback when tapped.
		if (!TextUtils.isEmpty(href)) {
			row.setBackgroundResource(R.drawable.list_selector);
			row.setOnClickListener(new FormActionClickListener(formView, href));
		}
		formView.applyStyle(row, ViewFlags.TEXT);
		return row;
	}

	/**
	 * Vertical LinearLayout shortcut used for module lists and text columns.
	 */
	static LinearLayout vertical(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
