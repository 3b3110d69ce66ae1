package com.tormelin.zone.style.view.form;

/**
 * How a comment list shows its rows: newStyle false after a comment was posted on a detail page,
 * so the rows are not restyled as new.
 */
class CommentAdapter {
	boolean newStyle = true;

	void setNewStyle(boolean newStyle) {
		this.newStyle = newStyle;
	}
}
