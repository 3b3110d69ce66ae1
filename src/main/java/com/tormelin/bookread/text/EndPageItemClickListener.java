/*
 * Logs a stat event for the unread list, closes an open NDZ book, and passes the chosen entry to a
 * FileBrowserHelper made for the activity.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.StatEvents;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.browser.filebrowser.FileBrowserHelper;

/**
 * Opens a book from the end-page unread list. It also restarts delayHandler's 2000 ms message and
 * clears guessCloseHandler's pending one.
 */
class EndPageItemClickListener implements AdapterView.OnItemClickListener {
    final TextViewerActivity activity;

    EndPageItemClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long ld) {
        StatEvents.onEventWithLabel(activity, "20024",
                "文本阅读_菜单_尾页推荐2（您的未读）");

        // The NDZ check runs before the new file is handed to the helper.
        if (activity.isExtension(".ndz"))
            NDZContents.closeIfOpen();

        FileBrowserHelper fileBrowserHelper = FileBrowserHelper.create(activity);
        // position indexes chapterList directly; filePath is preferred, and fileName is used only
        // when filePath is null.
        if (activity.chapterList.get(position).filePath != null) {
            fileBrowserHelper.isArchiveName(activity.chapterList.get(position).filePath);
        } else {
            fileBrowserHelper.isArchiveName(activity.chapterList.get(position).fileName);
        }

        // Removing before sending keeps at most one pending message 0, so each click pushes the
        // deadline to 2000 ms after that click.
        if (activity.delayHandler != null) {
            activity.delayHandler.removeMessages(0);
            activity.delayHandler.sendEmptyMessageDelayed(0, 2000);
        }

        if (activity.guessCloseHandler != null) {
            activity.guessCloseHandler.removeMessages(0);
        }
    }
}
