package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.permission.ICallback;

/**
 * The power permission a menu item needs was granted: the item is marked as checked and clicked
 * again, so its action now runs.
 */
class PowerCheckListener implements ICallback {

	final TextViewerActivity activity;
	private final int viewId;

	PowerCheckListener(TextViewerActivity activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public void execute(Object data) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			view.setTag(activity.new BooleanHolder(true));
			view.performClick();
		}
	}
}
