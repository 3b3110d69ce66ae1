package com.tormelin.zone.style.view.form;

import android.view.View;

/**
 * Click on the avatar frame: opens the user's page when there is one.
 */
class AvatarViewClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final String href;

	AvatarViewClickListener(StyleCommentFormView commentView, String href, String avatarUrl) {
		this.commentView = commentView;
		this.href = href;
	}

	@Override
	public void onClick(View v) {
		if (href != null && href.length() > 0) {
			commentView.performAction(href, v);
		}
	}
}
