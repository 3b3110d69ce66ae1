/*
 * Click handler that runs one fixed action URL through the activity reached via the given
 * FormResponseListener, with no extra bundle.
 */
package com.tormelin.zone.style;

import android.view.View;

 class ActionUrlClickListener implements View.OnClickListener {
	final FormResponseListener listener;
	private final String url;

	ActionUrlClickListener(FormResponseListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
		listener.activity.executeAction(url, null);
	}
}
