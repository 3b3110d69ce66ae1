/*
 * Lowers the view's scrollX by 1 per message and redraws it. Once the distance past scrollDistance
 * reaches textWidth minus 5, it snaps back to originX but leaves running set.
 */
package com.tormelin.browser.iconifiedText;

import android.os.Handler;
import android.os.Message;

class SlowScrollHandler extends Handler {

	final ScrollTextView scrollView;

	SlowScrollHandler(ScrollTextView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public void handleMessage(Message msg) {

		scrollView.scrollX--;
		if (scrollView.originX - scrollView.scrollX - scrollView.scrollDistance >= scrollView.textWidth - 5) {
			scrollView.scrollX = scrollView.originX;
		}
		scrollView.invalidate();
	}
}
