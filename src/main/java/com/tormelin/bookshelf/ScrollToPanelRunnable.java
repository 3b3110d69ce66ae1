/*
 * Scrolls the panel_scrollView child to pendingScrollY as read when the runnable runs, not when it
 * was created. The x position is always 0.
 */
package com.tormelin.bookshelf;

import com.fenlevel.swreader.R;

class ScrollToPanelRunnable implements Runnable {
    final BookShelfScrollView scrollView;

    ScrollToPanelRunnable(BookShelfScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.findViewById(R.id.panel_scrollView).scrollTo(0, scrollView.pendingScrollY);
    }
}
