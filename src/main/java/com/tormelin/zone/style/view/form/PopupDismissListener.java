/*
 * Dismiss listener that calls CommentPopupHelper.updatePopupState with 0 and the owning comment
 * view each time the popup closes.
 */
package com.tormelin.zone.style.view.form;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final StyleCommentFormView commentView;

    PopupDismissListener(StyleCommentFormView commentView) {
        this.commentView = commentView;
    }

    @Override
    public void onDismiss() {
        CommentPopupHelper.updatePopupState(0, commentView);
    }

}
