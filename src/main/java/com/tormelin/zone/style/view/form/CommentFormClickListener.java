/*
 * Click listener that passes the clicked view and a fixed action URL to the owning comment form
 * view's performAction.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;


class CommentFormClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;

    private final String actionUrl;

    CommentFormClickListener(StyleCommentFormView commentView, String actionUrl) {
        this.commentView = commentView;
        this.actionUrl = actionUrl;
    }

    @Override
    public void onClick(View v) {
        commentView.performAction(actionUrl, v);
    }

}
