package com.tormelin.zone.style.view.form;

import com.tormelin.common.view.PagerLayout;
import com.tormelin.zone.style.view.StyleView;

/**
 * Keeps the shown page of the top-image carousel on its row ("item_page"), so a rebuilt row opens
 * on the same page.
 */
class PagerChangedListener implements PagerLayout.OnPagerChangedListener {
	final StyleTopImgFormView formView;

	PagerChangedListener(StyleTopImgFormView formView) {
		this.formView = formView;
	}

	@Override
	public void onPagerChanged(int position) {
		StyleView shell = formView.getShellStyleView();
		if (shell != null) {
			shell.putInt("item_page", position);
		}
	}
}
