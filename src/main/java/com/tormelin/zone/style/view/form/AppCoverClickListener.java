package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on the app logo of a comment: opens its link.
 */
class AppCoverClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final String href;

	AppCoverClickListener(StyleCommentFormView commentView, String href) {
		this.commentView = commentView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		commentView.performAction(href, v);
	}
}
