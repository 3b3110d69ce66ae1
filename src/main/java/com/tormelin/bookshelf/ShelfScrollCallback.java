/*
 * Answers scroll requests from the shelf table for the activity. It hides the keyboard, clears the
 * search field's focus, and scrolls the page's scroll view to the layout's stored scroll distance
 * or search distance. The search field sits in the table's parent and the scroll view is its
 * grandparent, so the methods climb two levels from the page view. The three page methods return
 * true only when they issued a scroll.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.ScrollView;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * Scroll callback of {@link BookShelfTableLayout} backed by
 * {@link BookShelfActivity}.
 */
class ShelfScrollCallback implements BookShelfTableLayout.ScrollCallback {
    final BookShelfActivity activity;

    ShelfScrollCallback(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public boolean canScrollPrevious() {
        // Delegates to isTitleBarBelow with the stored title bar location.
        return activity.isTitleBarBelow(activity.mTitleBarLocation);
    }

    @Override
    public boolean restoreScrollPosition() {
        View table = activity.mPagerAdapter.getCurrentPageView();
        if (table != null) {
            // Take the focus away from the search field
            if (((View) table.getParent()).findViewById(R.id.search_text) != null) {
                ClickGuard.hideSoftInput(((View) table.getParent()).findViewById(R.id.search_text));
                ((View) table.getParent()).findViewById(R.id.search_text).clearFocus();
                activity.requestHiddenFocus();
            }
            // hide the search bar (if visible)
            if (!activity.mSearchMode) {
                activity.restoreSearchBar();
            }
            // Scrolls only when the offset differs from the stored scroll distance. Example:
            // offset 0 with distance 120 jumps to 120 and returns true, while offset 120 returns
            // false.
            if ((table instanceof BookShelfTableLayout)
                    && ((BookShelfScrollView) table.getParent().getParent()).getScrollY() != activity.mLayoutMetrics
                    .getScrollDistance()) {
                // The scroll view is updated before an immediate, non-smooth jump.
                activity.updateScrollView((BookShelfScrollView) table.getParent().getParent(), false);
                // Scroll up to the original position
                ((BookShelfScrollView) table.getParent().getParent()).scrollTo(0, activity.mLayoutMetrics.getScrollDistance());
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onPageSettled(int currentPage) {
        // A page equal to mLastScrollPage, which is saved on touch or on switching to list mode,
        // is skipped once and the marker is reset to -1. A pending search touch likewise skips one
        // call.
        if (currentPage == activity.mLastScrollPage) {
            activity.mLastScrollPage = -1;
            return false;
        } else if (activity.mSearchTouched) {
            activity.mSearchTouched = false;
            return false;
        }
        // Negative page numbers leave everything unchanged.
        if (currentPage < 0) {
            return false;
        } else {
            View table = activity.mPagerAdapter.getPageView(currentPage);
            if (table != null) {
                // Take the focus away from the search field
                if (((View) table.getParent()).findViewById(R.id.search_text) != null) {
                    // Unlike restoreScrollPosition, this method requests no hidden focus and does
                    // not restore the search bar.
                    ClickGuard.hideSoftInput(((View) table.getParent()).findViewById(R.id.search_text));
                    ((View) table.getParent()).findViewById(R.id.search_text).clearFocus();
                }
                // Same offset check as restoreScrollPosition, but without updateScrollView.
                if ((table instanceof BookShelfTableLayout)
                        && ((View) table.getParent().getParent()).getScrollY() != activity.mLayoutMetrics.getScrollDistance()) {
                    // Scroll up to the original position
                    ((View) table.getParent().getParent()).scrollTo(0, activity.mLayoutMetrics.getScrollDistance());
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean scrollPageToBottom(int currentPage) {
        if (currentPage < 0) {
            return false;
        } else {
            View table = activity.mPagerAdapter.getPageView(currentPage);
            if (table != null) {
                // Smoothly scrolls to the search distance rather than the scroll distance, and
                // returns true only when the offset differed.
                if ((table instanceof BookShelfTableLayout)
                        && ((View) table.getParent().getParent()).getScrollY() != activity.mLayoutMetrics
                        .getSearchDistance()) {
                    ((ScrollView) table.getParent().getParent()).smoothScrollTo(0, activity.mLayoutMetrics
                            .getSearchDistance());
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    }
}
