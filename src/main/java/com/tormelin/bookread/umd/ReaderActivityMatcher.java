package com.tormelin.bookread.umd;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

/**
 * Finds an open text reader, which the chapter list closes before it opens another.
 */
class ReaderActivityMatcher implements ActivityStack.ActivityFilter {
	final UMDContents contents;

	ReaderActivityMatcher(UMDContents contents) {
		this.contents = contents;
	}

	@Override
	public boolean accept(BaseActivity activity) {
		return activity != contents && BaseActivity.ActivityType.text_view.equals(activity.getActivityType());
	}
}
