/*
 * Click listener that shows a comment's full text. It raises the content view's line limit to 1000
 * and hides the expand button, so the button cannot be tapped again.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

class ExpandTextClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;
    private final TextView contentView;

    private final TextView expandButton;

    ExpandTextClickListener(StyleCommentFormView commentView, TextView contentView, TextView expandButton) {
        this.commentView = commentView;
        this.contentView = contentView;
        this.expandButton = expandButton;
    }

    @Override
    public void onClick(View v) {
        contentView.setMaxLines(1000);
        expandButton.setVisibility(android.view.View.GONE);
    }

}
