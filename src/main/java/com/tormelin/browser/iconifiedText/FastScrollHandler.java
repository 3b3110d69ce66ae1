/*
 * Shifts the view's scrollX by 3 per message and redraws it. Once originX minus scrollX minus
 * scrollDistance reaches textWidth minus 5, it clears running and snaps back to originX.
 */
package com.tormelin.browser.iconifiedText;

import android.os.Handler;
import android.os.Message;

class FastScrollHandler extends Handler {

	final ScrollTextView scrollView;

	FastScrollHandler(ScrollTextView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public void handleMessage(Message msg) {

		scrollView.scrollX -= 3;
		if (scrollView.originX - scrollView.scrollX - scrollView.scrollDistance >= scrollView.textWidth - 5) {
			scrollView.running = false;
			scrollView.scrollX = scrollView.originX;
		}
		scrollView.invalidate();
	}
}
