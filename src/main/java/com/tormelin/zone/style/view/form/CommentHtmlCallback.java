package com.tormelin.zone.style.view.form;

import com.tormelin.bookread.ndb.text.html.HtmlHelper;

/**
 * Redraws the comment list when text shown from HTML has changed.
 */
class CommentHtmlCallback implements HtmlHelper.Callback {
	final StyleCommentFormView commentView;

	CommentHtmlCallback(StyleCommentFormView commentView) {
		this.commentView = commentView;
	}

	@Override
	public void onHtmlChanged() {
		if (commentView.container != null) {
			commentView.container.invalidate();
		}
	}
}
