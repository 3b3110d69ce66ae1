/*
 * Click listener that asks the owning comment form view to run requestCommentAction for the Style9
 * comment bound at construction, and does nothing else.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

class CommentMarkReadClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;

    private final ProtocolData.PortalItem_Style9 style;

    CommentMarkReadClickListener(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style) {
        this.commentView = commentView;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        commentView.requestCommentAction(style);
    }

}
