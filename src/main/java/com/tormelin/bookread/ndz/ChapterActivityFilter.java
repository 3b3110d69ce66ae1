/*
 * Accepts only activities whose type is ndz_chapter; NDZContents.closeIfOpen uses it to find the
 * open contents screen.
 */
package com.tormelin.bookread.ndz;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

/**
 * Matches activities of the NDZ chapter type.
 */
class ChapterActivityFilter implements ActivityStack.ActivityFilter
{
    @Override
    public boolean accept(BaseActivity activity)
    {
        return BaseActivity.ActivityType.ndz_chapter.equals(activity.getActivityType());
    }
}
