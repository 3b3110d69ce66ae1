package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on the book cover of a comment: opens the book's page.
 */
class BookCoverClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final String href;

	BookCoverClickListener(StyleCommentFormView commentView, String href) {
		this.commentView = commentView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		commentView.performAction(href, v);
	}
}
