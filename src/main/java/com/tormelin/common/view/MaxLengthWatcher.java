/*
 * A TextWatcher that cuts off text beyond maxLength after each edit and, for an EditText, moves
 * the cursor to the new end.
 */
package com.tormelin.common.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 限制输入框的最大字符数，超出部分被截去
 */
public class MaxLengthWatcher implements TextWatcher {
	private final TextView textView;
	private final int maxLength;

	public MaxLengthWatcher(EditText editText, int maxLength) {
		this((TextView) editText, maxLength);
	}

	public MaxLengthWatcher(TextView textView, int maxLength) {
		this.textView = textView;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.length() > maxLength) {
			// Deleting inside afterTextChanged calls the watcher again, and that second pass sees
			// length equal to maxLength and does nothing. For example, with max 10, pasting up to
			// 14 chars deletes chars 10–13.
			s.delete(maxLength, s.length());
			if (textView instanceof EditText) {
				((EditText) textView).setSelection(s.length());
			}
		}
	}
}
