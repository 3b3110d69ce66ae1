/*
 * Activity stack filter that accepts only activities whose type is text_view; the parameter
 * shadows the stored field, so the check uses the argument.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class TextViewActivityFilter implements ActivityStack.ActivityFilter {
	final NdbType1Activity activity;
	TextViewActivityFilter(NdbType1Activity _activity) {
		activity = _activity;
	}
	public boolean accept(BaseActivity activity) {
		return BaseActivity.ActivityType.text_view.equals(activity.getActivityType());
	}

}
