/*
 * Load listener for the shelf list. Refresh and scroll events are ignored, and a load-more request
 * appends 10 books through appendVisibleBooks and then ends the loading state.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.view.BookShelfListLayout;

class ListLayoutListener implements BookShelfListLayout.OnLoadListener {
    final BookShelfActivity activity;

    ListLayoutListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onScroll(int state) {
    }

    @Override
    public void onLoadMore() {
        this.activity.appendVisibleBooks(10);
        this.activity.mListLayout.finishLoading();
    }
}
