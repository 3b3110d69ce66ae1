package com.tormelin.zone.style.view.form;

import android.view.ViewTreeObserver;

/**
 * Once the marquee's icon is laid out (its picture has arrived), the marquee is laid out again
 * around it.
 */
class IconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final StyleLinearScrollingFormView formView;

	IconLayoutListener(StyleLinearScrollingFormView formView) {
		this.formView = formView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (formView.iconView == null) {
			return;
		}
		formView.iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		formView.requestLayout();
	}
}
