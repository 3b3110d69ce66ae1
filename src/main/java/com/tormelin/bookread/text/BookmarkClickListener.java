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
        // On this branch a successful saveChapterToDb shows the delete-success toast and resets
        // the bookmark icon; otherwise a new bookmark is added.
        if(activity.hasCachedChapter())
        {
            if(activity.saveChapterToDb())
            {
                ToastUtil.show(R.string.textBrowser_label_deleteSuccess, android.view.Gravity.CENTER, 0);
                activity.setBookmarkNormal();
            }
        } else
        {
            String s = "";
            switch(activity.settings.getReadMode())
            {
            // Any unknown read mode takes its text the same way as paged mode 0.
            default:
                s = activity.textDraw.getPageText();
                break;

            case 0:
                s = activity.textDraw.getPageText();
                break;

            case 1:
                s = activity.textDraw.getScrollText();
                break;
            }
            activity.actualOffset = (int)activity.textDraw.getActualOffset();
            // The snippet is trimmed and its newlines turned into spaces so it is stored as one
            // line.
            String s1 = s.trim().replace('\n', ' ');
            long l;
            float f;
            int i;
            if(activity.settings.getReadMode() == 0)
                l = activity.textDraw.getPageLocation();
            else
                l = activity.textDraw.getScrollLocation();
            f = activity.textDraw.getReadPercent();
            if(activity.settings.getReadMode() == 0)
                i = activity.textDraw.getPageIndex();
            else
                i = activity.textDraw.getScrollIndex();
            if(activity.addBookmark(s1, l, f, i))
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
