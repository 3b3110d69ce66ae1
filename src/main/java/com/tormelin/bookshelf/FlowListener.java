/*
 * Gives the page indicator its dot count from the shelf's pager adapter.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.widget.CircleFlowIndicator;

/**
 * 翻页圆点的页数取自书架分页
 */
class FlowListener implements CircleFlowIndicator.ViewFlowListener {
    final BookShelfActivity activity;

    FlowListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getViewCount() {
        // Zero dots before an adapter exists.
        return activity.mPagerAdapter == null ? 0 : activity.mPagerAdapter.getCount();
    }
}
