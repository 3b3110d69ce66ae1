/*
 * Handles a tap on a chapter row. It maps the row to a chapter number and loads that chapter from
 * BookDataManager. If no chapter is found, it shows a toast. If the chapter file already exists,
 * it opens the chapter at once; otherwise it shows a waiting indicator and starts
 * ChapterDownloadTask, which opens the chapter when the download finishes.
 */
package com.tormelin.webbook;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.fenlevel.swreader.R;

import java.io.File;

class ChapterItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final WebBookChapterActivity activity;

    ChapterItemClickListener(WebBookChapterActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // Repeat clicks on the same view within 2000 ms are ignored, keyed by the view's hash
        // code.
        if(ClickGuard.isClickAllowed(view.hashCode(), 2000))
        {
            // Converts the row position on the current 1-based page into a 1-based chapter number,
            // taking 100 rows per page: position 4 on page 3 gives 5 + 200 = 205.
            int seri_number = (position + 1) + (activity.currentPage - 1) * 100;
            DbWebChapter chapter = BookDataManager.getInstance().getWebChapter(activity.bookId, activity.siteId, seri_number);
            if(chapter == null)
            {
                ToastUtil.show(R.string.read_identity_chapter_fail);
            } else
            {
                File file = new File(chapter.filePath);
                // A chapter counts as downloaded only when its file path names an existing regular
                // file.
                boolean download = !file.isFile();
                if(download)
                {
                    activity.showWaiting(R.string.hint_loading, true);
                    (new ChapterDownloadTask(this, chapter, seri_number)).execute(new Integer[0]);
                }  else
                {
                    activity.openTextViewer(chapter);
                }
            }
        }
    }
}
