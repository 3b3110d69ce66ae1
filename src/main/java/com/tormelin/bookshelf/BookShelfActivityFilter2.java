/*
 * Accepts an activity from the stack only when it is a non-null BookShelfActivity, and rejects
 * every other activity.
 */
package com.tormelin.bookshelf;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class BookShelfActivityFilter2 implements ActivityStack.ActivityFilter {
    @Override
    public boolean accept(BaseActivity activity) {
        return activity != null && activity instanceof BookShelfActivity;
    }
}
