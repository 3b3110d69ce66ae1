/*
 * Posts an empty message to the view's scrollHandler every 30 ms while running holds, then resets
 * scrollX to originX. An interrupt skips that reset.
 */
package com.tormelin.browser.iconifiedText;

class ScrollResetThread extends Thread {
	final ScrollTextView scrollView;

	ScrollResetThread(ScrollTextView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		try {
			while (scrollView.running) {
				Thread.sleep(30);
				scrollView.scrollHandler.sendEmptyMessage(0);
			}
			scrollView.scrollX = scrollView.originX;
		} catch (InterruptedException ie) {

		}
	}
}
