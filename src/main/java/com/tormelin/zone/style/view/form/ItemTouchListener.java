package com.tormelin.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

/**
 * While a marquee item is touched the marquee stops; it goes on once the touch ends. The touch
 * itself is passed on (click).
 */
class ItemTouchListener implements View.OnTouchListener {
	/** StyleLinearScrollingFormView's scroll message */
	private static final int SCROLL_MESSAGE = 100;

	final StyleLinearScrollingFormView formView;

	ItemTouchListener(StyleLinearScrollingFormView formView) {
		this.formView = formView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (formView.scrollHandler == null) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			formView.scrollHandler.removeMessages(SCROLL_MESSAGE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (formView.itemCount > 1 && (formView.scroller == null || formView.scroller.isFinished())) {
				formView.scrollHandler.sendEmptyMessageDelayed(SCROLL_MESSAGE, formView.animateTimer * 1000);
			}
			break;
		}
		return false;
	}
}
