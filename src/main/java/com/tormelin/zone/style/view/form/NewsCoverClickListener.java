package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on the news picture of a comment: opens its link.
 */
class NewsCoverClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final String href;

	NewsCoverClickListener(StyleCommentFormView commentView, String href) {
		this.commentView = commentView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		commentView.performAction(href, v);
	}
}
