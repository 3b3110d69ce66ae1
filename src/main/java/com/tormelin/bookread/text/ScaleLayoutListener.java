package com.tormelin.bookread.text;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Once a coin amount is laid out: an amount that wraps onto two lines gets a smaller text, and
 * on large screens its right margin is pulled in.
 */
class ScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ReWardActivity activity;
	private final TextView textView;
	private final boolean isPad;
	private final int rightMargin;

	ScaleLayoutListener(ReWardActivity activity, TextView textView, boolean isPad, int rightMargin) {
		this.activity = activity;
		this.textView = textView;
		this.isPad = isPad;
		this.rightMargin = rightMargin;
	}

	@Override
	public void onGlobalLayout() {
		textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if (textView.getLineCount() > 1) {
			textView.setTextSize(2, 12);
			if (isPad && textView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
				lp.rightMargin = rightMargin;
				textView.getParent().requestLayout();
			}
		}
	}
}
