/*
 * Updates the reading-percent display from textDraw's read percent. At 100% it decides whether
 * this is truly the last chapter. A non-final chapter is capped at 0.999, so the state panel and
 * banner never show 100% before the book's end. While the tool view is visible, it also syncs the
 * bookmark icon and clears autoPlayPending.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressHandler extends Handler {

    final TextViewerActivity activity;

    ProgressHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.textDraw == null) {
            return;
        }
        float perc = activity.textDraw.getReadPercent();
        // Each source has its own rule for "not last". Online reads compare chapterIndex with the
        // total count: index 3 of 10 gives 3 < 9, so not last. ndz, epub and chm files need a
        // nextFile. RAR browsing checks filePosition against the list size. Online magazines read
        // the intent flag.
        if (perc >= 1.0f) {
            boolean isLastChapter = true;
            if (activity.isOnlineRead()) {
                if (activity.chapterLoader != null && activity.chapterIndex < activity.chapterLoader.getTotalChapters() - 1) {
                    isLastChapter = false;
                }
            } else if (activity.isExtension(".ndz")) {
                if (activity.nextFile != null)
                    isLastChapter = false;
            } else if (activity.isExtension(".epub")) {
                if (activity.nextFile != null)
                    isLastChapter = false;
            } else if (activity.isExtension(".chm")) {
                if (activity.nextFile != null)
                    isLastChapter = false;
            } else if (activity.from != null && activity.from.equals("RARBrowser")) {
                // With a list of 3 and filePosition 2, the test 2 < 2 fails, so the chapter stays
                // last. A null list also leaves it last.
                if (activity.filePathList != null && activity.filePosition < activity.filePathList.size() - 1)
                    isLastChapter = false;
            } else if (activity.onlineMagazine) {
                Intent intent = activity.getIntent();
                // The extra defaults to true, so a missing isLast keeps the chapter marked last.
                if (!intent.getBooleanExtra("isLast", true)) {
                    isLastChapter = false;//是否最后一章
                }
            }
            activity.textDraw.setLastChapter(isLastChapter);
            // For example, a read percent of 1.0 in a chapter that is not last is shown as 0.999.
            // Only a true last chapter reaches 1.0.
            if (!isLastChapter)
                perc = 0.999f;//假如不是最后一章,显示99.9%
        }

        if (activity.statePanel != null) {
            activity.statePanel.setPercent(perc);
        }
        if (activity.stateBanner != null) {
            activity.stateBanner.setPercent(perc);
        }
        if (activity.toolView != null && activity.toolView.getVisibility() == View.VISIBLE) {
            if (activity.autoPlayPending) {
                activity.autoPlayPending = false;
            }
            // The bookmark icon shows as selected when hasCachedChapter is true, and normal
            // otherwise.
            if (activity.hasCachedChapter()) {
                activity.setBookmarkSelected();
            } else {
                activity.setBookmarkNormal();
            }
        }
    }
}
