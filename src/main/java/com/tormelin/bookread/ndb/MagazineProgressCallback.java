/*
 * Routes integer actions from the magazine's views. 100 refreshes the auto-hide for the current
 * reading mode unless the activity is busy. Values from ThumbImageView.MARK_MESSAGE_BASE upward
 * follow a layer's link, and all others go to handleMenuItem.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.bookread.ndb.view.ThumbImageView;
import com.tormelin.changdulib.parser.ndb.ResultCallback;

class MagazineProgressCallback extends ResultCallback<Integer> {
	final MagazineActivity activity;
	MagazineProgressCallback(MagazineActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onResult(Integer action) {
		if (action == 100) {
			if(!activity.isBusy()) {
				if (activity.mode == ReadingMode.MODE_FOCUS) {
					activity.updateAutoHideAll();
				}
				else if (activity.mode == ReadingMode.MODE_WHOLE) {
					activity.updateAutoHide();
				}
			}
		} else if (action >= ThumbImageView.MARK_MESSAGE_BASE) {
			// The book is refreshed before the lookup; for example, an action of the base plus 3
			// follows layer 3.
			activity.ndbBook.refresh();
			activity.followLink(activity.ndbBook.getLayer(action - ThumbImageView.MARK_MESSAGE_BASE));
		}
		else { 
			activity.handleMenuItem(action);
		}
	}
}
