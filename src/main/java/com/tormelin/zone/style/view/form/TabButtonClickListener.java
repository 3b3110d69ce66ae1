/*
 * Click listener that dispatches the form's tabButtonAction through NdActionDispatcher, passing
 * the comment view's pandaResType and routing the result to its actionListener.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

class TabButtonClickListener implements View.OnClickListener {

    final StyleCommentFormView commentView;
    private final ProtocolData.PortalForm form;

    TabButtonClickListener(StyleCommentFormView commentView, ProtocolData.PortalForm form) {
        this.commentView = commentView;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the comment view's context to be an Activity.
        Activity master = (Activity) commentView.getContext();
        NdActionDispatcher.dispatch(master, form.tabButtonAction, commentView.pandaResType, null, commentView.actionListener);
    }

}
