package com.tormelin.zone.style.view.form;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * Reply or comment sent from a button strip: on success the page reloads, keeping its position,
 * so the new entry shows.
 */
class CommentReplyListener extends FormActionResultListener {
	private final boolean needTitle;

	CommentReplyListener(MockTabBaseFormView formView, boolean needTitle) {
		super(formView);
		this.needTitle = needTitle;
	}

	@Override
	void onDone(ProtocolData.Response_7001 response) {
		StyleLayout layout = formView.getStyleLayout();
		if (layout != null) {
			layout.reload(true, true);
		}
	}
}
