/*
 * Hides the magazine view's zoom controls when run, and does nothing while they are not created.
 */
package com.tormelin.bookread.ndb;

class HideControlsRunnable implements Runnable {
	final MagazineViewActivity activity;
	HideControlsRunnable(MagazineViewActivity _activity) {
		activity = _activity;
	}
	@Override
	public void run() {
		if (activity.zoomControls != null) {
			activity.zoomControls.hide();
		}
	}
}
