/*
 * TextWatcher that enables or disables the page's send button according to whether the input box
 * holds any non-blank text.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fenlevel.swreader.R;

/**
 * 输入框有文字时启用页面上的发送按钮（R.id.feedback_send），清空时停用。
 */
class EditTextWatcher implements TextWatcher {
	private final WinEditFormView formView;

	EditTextWatcher(WinEditFormView formView) {
		this.formView = formView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Activity activity = formView.getActivity();
		// With no activity there is no send button to look up.
		if (activity == null) {
			return;
		}
		View send = activity.findViewById(R.id.feedback_send);
		if (send != null) {
			// Blank text counts as empty: "   " trims to length 0, so the button is disabled.
			send.setEnabled(s != null && s.toString().trim().length() > 0);
		}
	}
}
