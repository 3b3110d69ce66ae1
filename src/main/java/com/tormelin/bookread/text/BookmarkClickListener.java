/*
 * Adds a bookmark at the reader's current position on tap, and starts chapter identification on
 * long press. A tap with a cached chapter goes through saveChapterToDb and, on success, shows the
 * delete-success toast and resets the button. Otherwise it collects an excerpt, location, percent
 * and index from textDraw and adds a bookmark.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.StatEvents;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class BookmarkClickListener
    implements android.view.View.OnClickListener, android.view.View.OnLongClickListener
{
    BookmarkClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
        StatEvents.onEventWithLabel(activity, "20001", "\u6587\u672C\u9605\u8BFB_\u4E66\u7B7E");
        if(activity.hasCachedChapter())
        {
            if(activity.saveChapterToDb())
            {
                ToastUtil.show(R.string.textBrowser_label_deleteSuccess, android.view.Gravity.CENTER, 0);
                activity.setBookmarkNormal();
            }
        } else
        {
            String pageText = "";
            // Read mode 1 takes the scroll text; mode 0 and every other value take the page text.
            switch(activity.settings.getReadMode())
            {
            default:
                pageText = activity.textDraw.getPageText();
                break;

            case 0:
                pageText = activity.textDraw.getPageText();
                break;

            case 1:
                pageText = activity.textDraw.getScrollText();
                break;
            }
            // The activity's actualOffset is updated on every add attempt, even when addBookmark
            // returns false.
            activity.actualOffset = (int)activity.textDraw.getActualOffset();
            // Newlines become spaces so the excerpt is one line, e.g. "  Line one\nLine two "
            // becomes "Line one Line two".
            String excerpt = pageText.trim().replace('\n', ' ');
            long location;
            float percent;
            int pageIndex;
            if(activity.settings.getReadMode() == 0)
                location = activity.textDraw.getPageLocation();
            else
                location = activity.textDraw.getScrollLocation();
            percent = activity.textDraw.getReadPercent();
            if(activity.settings.getReadMode() == 0)
                pageIndex = activity.textDraw.getPageIndex();
            else
                pageIndex = activity.textDraw.getScrollIndex();
            if(activity.addBookmark(excerpt, location, percent, pageIndex))
                activity.setBookmarkSelected();
        }
    }

    /** A long press lists the bookmarks of the book. */
    @Override
    public boolean onLongClick(View view)
    {
        activity.startChapterIdentify(false, 0);
        return true;
    }

    final TextViewerActivity activity;
}
