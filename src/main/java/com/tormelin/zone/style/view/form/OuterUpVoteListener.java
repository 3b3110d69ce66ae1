package com.tormelin.zone.style.view.form;

import android.content.Context;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Up-vote from the comment popup (OUTER_UP): the button already shows the new state; on success
 * the comment list is told and the popup closes.
 */
class OuterUpVoteListener extends FormActionResultListener {
	private final ProtocolData.PortalItem_Style7 style;

	OuterUpVoteListener(MockTabBaseFormView formView, Context context, ProtocolData.PortalItem_Style7 style) {
		super(formView);
		this.style = style;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		notifyCommentList(formView, style.href);
	}
}
