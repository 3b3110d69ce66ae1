package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on a commenter's avatar: opens the user's page.
 */
class AvatarClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final String href;

	AvatarClickListener(StyleCommentFormView commentView, String href, String avatarUrl) {
		this.commentView = commentView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		commentView.performAction(href, v);
	}
}
