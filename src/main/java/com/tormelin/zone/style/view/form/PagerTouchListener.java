package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;

import com.tormelin.common.view.PagerLayout;

/**
 * Clears the pressed cover of the top-image carousel when a touch ends or is cancelled.
 */
class PagerTouchListener implements PagerLayout.OnSingleTouchListener {
	final StyleTopImgFormView formView;

	PagerTouchListener(StyleTopImgFormView formView) {
		this.formView = formView;
	}

	@Override
	public void onSingleTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && formView.pressedView != null) {
			formView.pressedView.setPressed(false);
			formView.pressedView = null;
		}
	}
}
