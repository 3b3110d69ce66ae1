package com.tormelin.zone.style.view.form;

import android.text.TextUtils;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * Reward (REWARD_COMMENT, PYH_REWARD): on success the caption shows the new count when the server
 * sends one and the page reloads, keeping its position.
 */
class RewardListener extends FormActionResultListener {
	private final TextView countView;

	RewardListener(MockTabBaseFormView formView, TextView countView) {
		super(formView);
		this.countView = countView;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		if (countView != null && !TextUtils.isEmpty(response.actionNewCountString)) {
			countView.setText(response.actionNewCountString);
		}
		StyleLayout layout = formView.getStyleLayout();
		if (layout != null) {
			layout.reload(true, true);
		}
	}
}
