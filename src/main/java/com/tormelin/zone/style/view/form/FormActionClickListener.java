/*
 * Click listener that passes a link fixed at construction, together with the clicked view, to the
 * owning form view's performAction.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.zone.style.view.FormView;

/**
 * 点击时把链接交给模块所在的页面（FormView.performAction）。
 */
class FormActionClickListener implements View.OnClickListener {
	private final FormView formView;
	private final String href;

	FormActionClickListener(FormView formView, String href) {
		this.formView = formView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		formView.performAction(href, v);
	}
}
