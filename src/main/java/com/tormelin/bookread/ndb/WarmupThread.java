/*
 * Thread that, when run, only posts empty message 0 to the type-1 reader's chapterHandler.
 */
package com.tormelin.bookread.ndb;

class WarmupThread extends Thread {
	final NdbType1Activity activity;
	WarmupThread(NdbType1Activity _activity) {
		activity = _activity;
	}
	public void run() {
		activity.chapterHandler.sendEmptyMessage(0);
	}
}
