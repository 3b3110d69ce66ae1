/*
 * Builds the detail web module. It adds an optional caption row, then text rows for linked Style4
 * items, then one WebView holding all Style5 text joined in order, then a collect button when the
 * form has an action. The button's click dispatches the action with the current state, 0 or 1, as
 * its argument. CollectToggleCallback receives the result and holds this view. release destroys
 * the WebView.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.SkinManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.fenlevel.swreader.R;

/**
 * 详情网页模块（DETAIL_WEB）：标题行、网页显示的 HTML 内容（Style5），
 * 以及模块带 tabButtonAction 时的收藏按钮（结果由 CollectToggleCallback 改按钮状态）。
 */
public class StyleDetailWebFormView extends FormView {

	/**
	 * Exists only when the form has an action; setCollectState needs it to be non-null.
	 */
	TextView collectButton;
	/** 0 未收藏，1 已收藏 */
	int collectState;
	/**
	 * Created only when there is Style5 text; kept so that release can destroy it.
	 */
	private WebView webView;

	public StyleDetailWebFormView(Context context) {
		super(context);
	}

	public StyleDetailWebFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.DETAIL_WEB;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		if (!(data instanceof ProtocolData.PortalForm)) {
			return;
		}
		final ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
		LinearLayout list = FormItems.vertical(getContext());
		if (!TextUtils.isEmpty(form.caption)) {
			list.addView(FormItems.createTextRow(this, form.caption, null, true), FormItems.matchWrap());
		}
		// Collects the intro text of every Style5 item so that a single WebView shows it all.
		StringBuilder html = new StringBuilder();
		if (form.dataItemList != null) {
			for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
				if (item instanceof ProtocolData.PortalItem_Style5) {
					// Each piece has its newlines trimmed before it is appended, with no separator
					// between pieces.
					html.append(StyleHelper.trimNewlines(((ProtocolData.PortalItem_Style5) item).introduce));
				} else if (item instanceof ProtocolData.PortalItem_Style4) {
					ProtocolData.PortalItem_Style4 linkItem = (ProtocolData.PortalItem_Style4) item;
					list.addView(FormItems.createTextRow(this, linkItem.title, linkItem.href, true), FormItems.matchWrap());
				}
			}
		}
		// With no Style5 text, or only empty text, no WebView is created and release has nothing
		// to destroy.
		if (html.length() > 0) {
			webView = new WebView(getContext());
			// Colour 0 is fully transparent, so the module's background shows through the page.
			webView.setBackgroundColor(0);
			// There is no base URL, so relative links in the HTML have nothing to resolve against;
			// the text is decoded as UTF-8.
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			list.addView(webView, FormItems.matchWrap());
		}
		// The button is built only for a non-empty action; otherwise collectButton keeps its
		// earlier value.
		if (!TextUtils.isEmpty(form.tabButtonAction)) {
			collectButton = new TextView(getContext());
			collectButton.setGravity(Gravity.CENTER);
			int pad = ClickGuard.dipToPx(8f);
			collectButton.setPadding(pad, pad, pad, pad);
			collectButton.setBackgroundResource(R.drawable.btn_style_gray_selector);
			// This runs after the button exists, because setCollectState writes to it; on the
			// first bind the state is 0, so the button shows "add".
			setCollectState(collectState);
			collectButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Activity activity = getActivity();
					if (activity != null) {
						// The current state goes out as text, "0" or "1"; nothing is sent when the
						// view has no activity.
						NdActionDispatcher.dispatch(activity, form.tabButtonAction, String.valueOf(collectState), null,
								new CollectToggleCallback(StyleDetailWebFormView.this));
					}
				}
			});
			LinearLayout.LayoutParams lp = FormItems.matchWrap();
			lp.setMargins(pad, pad, pad, pad);
			list.addView(collectButton, lp);
		}
		addContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Any value other than 1 shows the "add" label and the collect icon; 1 shows the "remove"
	 * label and the uncollect icon.
	 */
	private void setCollectState(int state) {
		collectState = state;
		collectButton.setText(state == 1 ? R.string.del_collect : R.string.add_collect);
		Drawable d = getResources().getDrawable(state == 1 ? R.drawable.book_uncollect : R.drawable.book_collect);
		collectButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		// The skin is applied after the drawable is set, because setting it again later would drop
		// the skin.
		SkinManager.getInstance().applyCompoundDrawableSkin(collectButton, false);
	}

	@Override
	public void release() {
		// The field is cleared after destroy, so calling release again does nothing.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
