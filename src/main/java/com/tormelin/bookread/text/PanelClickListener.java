package com.tormelin.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.util.ClickGuard;

/**
 * A tap on the reward panel outside the inputs: the keyboard goes away and the focus moves to
 * the avatar, so neither input keeps it.
 */
class PanelClickListener implements View.OnClickListener {

	final ReWardActivity activity;
	private final EditText editText;
	private final ImageView focusImage;

	PanelClickListener(ReWardActivity activity, EditText editText, ImageView focusImage) {
		this.activity = activity;
		this.editText = editText;
		this.focusImage = focusImage;
	}

	@Override
	public void onClick(View view) {
		ClickGuard.hideSoftInput(editText);
		focusImage.setFocusableInTouchMode(true);
		focusImage.requestFocus();
		if (activity.rootView != null) {
			activity.rootView.requestLayout();
		}
	}
}
