/*
 * Detects when a scroll has stopped by polling. Each message 100 compares the view's scrollY with
 * the value saved at the previous poll; while they differ, it saves the new value and polls again
 * 200 ms later through the scroll view's handler. Two equal readings in a row count as settled.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollCheckHandler extends Handler {
        final BookShelfScrollView scrollView;

        ScrollCheckHandler(BookShelfScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view = (View) msg.obj;

            if (msg.what == 100) {
                if (scrollView.lastScrollY == view.getScrollY()) {
                    // stopped
                    scrollView.checkScrollSettled(view);
                } else {
                    scrollView.handler.sendMessageDelayed(scrollView.handler.obtainMessage(100, view), 200);
                    scrollView.lastScrollY = view.getScrollY();
                }
            }
        }
    }
