/*
 * Click listener that opens the comment form view's vote popup, anchored on the clicked view, for
 * the bound comment and form. Unlike ReplyVoteClickListener, it does not call requestCommentAction
 * first.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

class CommentVoteClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;

    private final ProtocolData.PortalItem_Style9 style;
    private final ProtocolData.PortalForm form;

    CommentVoteClickListener(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style, ProtocolData.PortalForm form) {
        this.commentView = commentView;
        this.style = style;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        commentView.showVotePopup(v, style, form);
    }

}
