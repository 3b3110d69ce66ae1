/*
 * Shows the soft keyboard when a text field gains focus and hides it when focus is lost. On gain,
 * if the focused field is empty, it also clears the hint of the paired field given at
 * construction.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

/**
 * 提示语框焦点变化事件
 * 
 */
class HintFocusListener implements View.OnFocusChangeListener {

	HintFocusListener(ReWardActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			ClickGuard.hideKeyboard(v);
		} else {
			ClickGuard.showKeyboard(v);
			EditText edit = (EditText) v;
			// The hint is cleared only when the focused field holds no text, and this listener
			// does not restore it on focus loss.
			if (TextUtils.isEmpty(edit.getText().toString())) {
				editText.setHint(null);// 干掉hint
			}
		}
	}

	final ReWardActivity activity;

	private final EditText editText;
}
