package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

class ExpandTextClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;
    private final TextView later;

    private final TextView expandButton;

    ExpandTextClickListener(StyleCommentFormView commentView, TextView later, TextView expandButton) {
        this.commentView = commentView;
        this.later = later;
        this.expandButton = expandButton;
    }

    @Override
    public void onClick(View v) {
        // 1000 lines lets the full text show. The expand button is hidden and nothing here
        // collapses the text again.
        later.setMaxLines(1000);
        expandButton.setVisibility(android.view.View.GONE);
    }

}
