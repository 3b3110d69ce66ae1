package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;

/**
 * Hides the soft keyboard when the search field loses the focus.
 */
class SearchFocusListener implements View.OnFocusChangeListener {

	final TextViewerActivity activity;

	SearchFocusListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			ClickGuard.hideSoftInput(view);
		}
	}
}
