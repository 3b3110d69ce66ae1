/*
 * Click listener for a comment's reply control. It first runs requestCommentAction on the comment,
 * then dispatches the comment's replyHref with its userName through NdActionDispatcher, routing
 * the result to the comment view's actionListener.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

class ReplyClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;

    private final ProtocolData.PortalItem_Style9 style;

    ReplyClickListener(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style) {
        this.commentView = commentView;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        commentView.requestCommentAction(style);
        Activity master = (Activity) commentView.getContext();
        NdActionDispatcher.dispatch(master, style.replyHref, style.userName, null, commentView.actionListener);
    }

}
