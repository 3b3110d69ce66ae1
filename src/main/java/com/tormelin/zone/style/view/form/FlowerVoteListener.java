package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.format.NumberFormatter;
import com.tormelin.zone.ndaction.ActionUrlParser;

/**
 * Flower or egg vote: on success (actionNewStatus 1) the count shows the new total, the button is
 * marked as voted and the "already given" flag is kept on the page.
 */
class FlowerVoteListener extends FormActionResultListener {
	private final TextView countView;
	private final ProtocolData.PortalItem_Style7 style;
	private final View clickedView;
	private final View target;
	private final boolean showCaption;

	FlowerVoteListener(MockTabBaseFormView formView, TextView countView, ProtocolData.PortalItem_Style7 style,
			View clickedView, View target, boolean showCaption) {
		super(formView);
		this.countView = countView;
		this.style = style;
		this.clickedView = clickedView;
		this.target = target;
		this.showCaption = showCaption;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		if (response.actionNewStatus != 1) {
			return;
		}
		if (countView != null && showCaption) {
			countView.setText(NumberFormatter.format(response.actionNewCountString));
		}
		MockTabBaseFormView view = (MockTabBaseFormView) formView;
		view.setViewState(clickedView, target, true, true);
		if (ActionUrlParser.getUserDoType(style.href) == NdDataConst.FrameUserDoType.EGG) {
			view.setBooleanData("data_has_egg", true);
		} else {
			view.setBooleanData("data_has_flower", true);
		}
	}
}
