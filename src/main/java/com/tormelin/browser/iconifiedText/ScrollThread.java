/*
 * Posts an empty message to the view's resetHandler every 30 ms until running turns false or the
 * thread is interrupted.
 */
package com.tormelin.browser.iconifiedText;

class ScrollThread extends Thread {
	final ScrollTextView scrollView;

	ScrollThread(ScrollTextView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		try {
			while (scrollView.running) {
				Thread.sleep(30);
				scrollView.resetHandler.sendEmptyMessage(0);
			}

		} catch (InterruptedException e) {

		}
	}
}
