/*
 * Activity-stack filter that accepts only non-null instances of BookShelfActivity, so stack
 * queries match shelf screens and nothing else.
 */
package com.tormelin.bookshelf;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;

class BookShelfActivityFilter implements ActivityStack.ActivityFilter {
    @Override
    public boolean accept(BaseActivity activity) {
        return activity != null
                && activity instanceof BookShelfActivity;
    }
}
