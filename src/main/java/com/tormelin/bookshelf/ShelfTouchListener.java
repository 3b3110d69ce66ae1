/*
 * On every touch, records the current pager page as mLastScrollPage and returns false, so the
 * touch still goes to the view's normal handling.
 */
package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

class ShelfTouchListener implements View.OnTouchListener {
    final BookShelfActivity activity;

    ShelfTouchListener(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.mLastScrollPage = activity.mViewPager.getCurrentItem();
        return false;
    }
}
