package com.tormelin.zone.style.view.form;

import android.text.TextUtils;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Chapter or batch action (CHAPTER, BATCH): on success the caption shows the new count when the
 * server sends one.
 */
class ChapterActionListener extends FormActionResultListener {
	private final TextView countView;

	ChapterActionListener(MockTabBaseFormView formView, TextView countView) {
		super(formView);
		this.countView = countView;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		if (countView != null && !TextUtils.isEmpty(response.actionNewCountString)) {
			countView.setText(response.actionNewCountString);
		}
	}
}
