package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on "more replies": acts as a click on the comment row itself (its reply or detail).
 */
class MoreCommentClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final View rowView;

	MoreCommentClickListener(StyleCommentFormView commentView, View rowView) {
		this.commentView = commentView;
		this.rowView = rowView;
	}

	@Override
	public void onClick(View v) {
		if (rowView != null) {
			rowView.performClick();
		}
	}
}
