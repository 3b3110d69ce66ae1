/*
 * Click listener that dispatches the form's tabButtonAction through NdActionDispatcher with an
 * empty second argument, routing the result to the hasten view's actionView.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

class HastenTabClickListener implements View.OnClickListener {

    final StyleDetailHastenFormView hastenView;
    private final ProtocolData.PortalForm form;

    HastenTabClickListener(StyleDetailHastenFormView hastenView, ProtocolData.PortalForm form) {
        this.hastenView = hastenView;
        this.form = form;
    }

    @Override
	public void onClick(View v) {
        // The cast requires the hasten view's context to be an Activity.
        Activity master = (Activity) hastenView.getContext();
        NdActionDispatcher.dispatch(master, form.tabButtonAction, "", null, hastenView.actionView);
    }

}
