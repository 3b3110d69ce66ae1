package com.tormelin.bookread.text;

import com.tormelin.zone.ndaction.NdActionHandler;

/**
 * Told by the ndaction handler that an action has started: the reader leaves its waiting state.
 */
class ActionCallback extends NdActionHandler.Callback {

	final TextViewerActivity activity;

	ActionCallback(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAction() {
		activity.hideWaiting();
	}
}
