/*
 * Tells the activity after each edit whether the search field holds any text.
 */
package com.tormelin.bookread.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the search button only while the search field holds text.
 */
class InputWatcher implements TextWatcher {

	final TextViewerActivity activity;

	InputWatcher(TextViewerActivity activity) {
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
		// Only emptiness is reported: deleting the last character passes false, and typing a first
		// one passes true.
		activity.onSearchInputChanged(s.length() > 0);
	}
}
