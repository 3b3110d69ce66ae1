/*
 * Calls showLoadMore whenever the list is at its first row and holds more rows than fit on screen.
 */
package com.tormelin.bookshelf.usergrade;

import android.widget.AbsListView;

/**
 * 私信列表滚动到最上方时显示“加载更多”
 */
class SmsDetailScrollListener implements AbsListView.OnScrollListener {
    /*package*/ final SmsDetailActivity activity;

    SmsDetailScrollListener(SmsDetailActivity act) {
        this.activity = act;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. 15 rows with 8 visible qualify at the top; 8 rows that all fit do not.
        if (firstVisibleItem == 0 && totalItemCount > visibleItemCount) {
            activity.showLoadMore();
        }
    }
}
