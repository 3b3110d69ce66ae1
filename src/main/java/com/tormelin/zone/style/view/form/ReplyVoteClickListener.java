/*
 * Click listener that runs requestCommentAction for the bound comment and then opens the vote
 * popup, anchored on the clicked view, for that comment and form. The two calls happen in this
 * order on every click.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

class ReplyVoteClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;
    private final ProtocolData.PortalItem_Style9 style;
    private final ProtocolData.PortalForm form;

    ReplyVoteClickListener(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style, ProtocolData.PortalForm form) {
        this.commentView = commentView;
        this.style = style;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        commentView.requestCommentAction(style);
        commentView.showVotePopup(v, style, form);
    }

}
