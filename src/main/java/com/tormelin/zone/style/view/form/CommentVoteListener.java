/*
 * Handles the server reply to an up-vote on a comment. On success it rebinds the vote button
 * through the form view with the returned count, then tells the open comment list and closes its
 * popup through notifyCommentList. The style item, the views and the flags are captured when the
 * vote is sent and reused here.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Up-vote on a comment (COMMEND, SNOOTY, PYH_COMMEND): on success (actionNewStatus 1) the button
 * shows the new count and state and the comment list is told.
 */
class CommentVoteListener extends FormActionResultListener {
	private final TextView countView;
	private final View clickedView;
	private final View target;
	private final boolean showCaption;
	private final boolean liked;
	private final ProtocolData.PortalItem_Style7 style;

	CommentVoteListener(MockTabBaseFormView formView, Context context, TextView countView, View clickedView,
			View target, boolean showCaption, boolean liked, ProtocolData.PortalItem_Style7 style) {
		super(formView);
		this.countView = countView;
		this.clickedView = clickedView;
		this.target = target;
		this.showCaption = showCaption;
		this.liked = liked;
		this.style = style;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		// Only status 1 counts as success.
		if (response.actionNewStatus == 1) {
			// Taken from the style item, so style must be non-null on this path.
			String href = style.href;
			((MockTabBaseFormView) formView).bindVoteButton(clickedView, target, countView, showCaption, liked, style,
					response.actionNewCountString);
			notifyCommentList(formView, href);
		} else if (clickedView != null) {
			// On any other status the count and state stay as they were, and only the clicked view
			// is enabled again.
			clickedView.setEnabled(true);
		}
	}
}
