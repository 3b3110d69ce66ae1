package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

/**
 * Click on a reply under a comment: answers that reply (its reply link, else the comment's), with
 * the replier's name as argument.
 */
class ChildCommentClickListener implements View.OnClickListener {
	final StyleCommentFormView commentView;
	private final ProtocolData.PortalItem_Style9 style;
	private final ProtocolData.PortalItem_Style9_Child child;

	ChildCommentClickListener(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style,
			ProtocolData.PortalItem_Style9_Child child) {
		this.commentView = commentView;
		this.style = style;
		this.child = child;
	}

	@Override
	public void onClick(View v) {
		String href = !TextUtils.isEmpty(child.replyHref) ? child.replyHref : style.replyHref;
		Activity activity = commentView.getActivity();
		if (TextUtils.isEmpty(href) || activity == null) {
			return;
		}
		commentView.requestCommentAction(style);
		NdActionDispatcher.dispatch(activity, href, child.userName, null, commentView.actionListener);
	}
}
