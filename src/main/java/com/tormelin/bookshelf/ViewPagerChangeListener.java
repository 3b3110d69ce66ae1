/*
 * Tracks the selected shelf page for the activity and its indicator, and passes scroll states to
 * the drag helper in edit mode.
 */
package com.tormelin.bookshelf;

import android.support.v4.view.ViewPager;

/**
 * 书架翻页：记录当前页，移动翻页圆点；翻页状态转给拖动控制
 */
class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
    final BookShelfActivity activity;

    ViewPagerChangeListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // mCurrentPage is updated before onPageChanged, so the adapter already sees the new page.
        activity.mCurrentPage = position;
        if (activity.mPageIndicator != null) {
            activity.mPageIndicator.setPosition(position);
        }
        if (activity.mPagerAdapter != null) {
            activity.mPagerAdapter.onPageChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 编辑模式下拖动的书可以带到别的页
        if (activity.mEditMode && activity.mDragHelper != null) {
            activity.mDragHelper.onPageStateChanged(state);
        }
    }
}
