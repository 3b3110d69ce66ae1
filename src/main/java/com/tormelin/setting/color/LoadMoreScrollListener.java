/*
 * Scroll listener that pages the typeface list: when the last item is visible during a scroll and
 * nothing is loading, it raises the activity's pageOffset by PAGE_SIZE.
 */
package com.tormelin.setting.color;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final TypefaceActivity activity;
    
    LoadMoreScrollListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // activity.scrollState holds the latest scroll state. 0 is idle, so paging happens
        // only while the list is moving.
        activity.scrollState = scrollState;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount && activity.scrollState != 0 && !activity.isWaiting() && !activity.loading) {
            // Limits paging to one step per 200 ms while the end stays in view; calls at t, t+150
            // and t+250 ms advance the offset at t and t+250 only.
            if (System.currentTimeMillis() - activity.lastLoadTime > 200) {
                activity.lastLoadTime = System.currentTimeMillis();
                activity.pageOffset += TypefaceActivity.PAGE_SIZE;
            }
        }
    }
}
