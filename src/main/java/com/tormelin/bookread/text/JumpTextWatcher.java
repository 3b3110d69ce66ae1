package com.tormelin.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the percent typed in the jump field: 0 to 100, at most one decimal; anything else is cut back.
 */
class JumpTextWatcher implements TextWatcher {

	final TextViewerActivity activity;

	JumpTextWatcher(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.checkPercentInput(s);
	}
}
