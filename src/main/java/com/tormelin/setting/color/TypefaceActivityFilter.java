/*
 * Activity-stack filter that matches only activities reporting the typeface activity type;
 * TypefaceManager uses it to find the open typeface screen after a failed page request.
 */
package com.tormelin.setting.color;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class TypefaceActivityFilter implements ActivityStack.ActivityFilter
{
	@Override
	public boolean accept(BaseActivity activity)
	{
		BaseActivity.ActivityType type = activity.getActivityType();

		// 字体页
		if (BaseActivity.ActivityType.typeface.equals(type))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
