/*
 * Keeps the arguments for one Style7 button and, on each click, passes them together with the
 * clicked view to the form's handleStyleClick, which does all the work.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Click on a rebound vote button: handled again by the form with the rewritten link.
 */
class VoteClickListener implements View.OnClickListener {
	final MockTabBaseFormView formView;
	private final View target;
	private final boolean showCaption;
	private final TextView countView;
	private final ProtocolData.PortalItem_Style7 style;

	VoteClickListener(MockTabBaseFormView formView, View target, boolean showCaption, TextView countView,
			ProtocolData.PortalItem_Style7 style) {
		this.formView = formView;
		this.target = target;
		this.showCaption = showCaption;
		this.countView = countView;
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		// The clicked view v goes first and the stored target goes separately, so the form
		// receives both.
		formView.handleStyleClick(v, target, showCaption, countView, style);
	}
}
