package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlevel.swreader.R;
import com.tormelin.util.ClickGuard;

/**
 * Picks one of the preset reward amounts: the typed amount is cleared, and the comment field
 * gets the comment that goes with the amount as its hint.
 */
class CoinItemClickListener implements View.OnClickListener {

	final ReWardActivity activity;
	private final int index;
	private final String[] hints;

	CoinItemClickListener(ReWardActivity activity, int index, String[] hints) {
		this.activity = activity;
		this.index = index;
		this.hints = hints;
	}

	@Override
	public void onClick(View view) {
		activity.selectedIndex = index;
		activity.updateSelection();
		if (activity.rootView == null) {
			return;
		}
		EditText number = (EditText) activity.rootView.findViewById(R.id.editText_coin);
		if (number != null) {
			number.setText("");
			number.clearFocus();
			ClickGuard.hideKeyboard(number);
		}
		EditText content = (EditText) activity.rootView.findViewById(R.id.editText_content);
		if (content != null && TextUtils.isEmpty(content.getText().toString())) {
			if (!activity.isReward) {
				content.setHint(activity.commentHint);
			} else if (hints != null && index >= 0 && index < hints.length) {
				content.setHint(hints[index]);
			}
		}
	}
}
