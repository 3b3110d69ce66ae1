/*
 * Callback of the book load: any result, whatever its count, calls the activity's onLoaded, and a
 * failure only runs the base class's onFailed.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.changdulib.parser.ndb.ResultCallback;

class MagazineLoadCallback extends ResultCallback<Integer> {
	final MagazineActivity activity;
	MagazineLoadCallback(MagazineActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onResult(Integer count) {
		activity.onLoaded();
	}
	@Override
	public void onFailed() {
		super.onFailed();
	}
}
