/*
 * Downloads one web chapter off the UI thread and then opens it. doInBackground passes the
 * activity's site id, book id, the chapter's webChp and the chapter index to
 * WebBookDownloadManager. onPostExecute then rereads the chapter from BookDataManager by the same
 * index, opens the text viewer and hides the waiting indicator that the click listener showed.
 */
package com.tormelin.webbook;

import android.os.AsyncTask;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.webbook.pojo.DbWebChapter;

class ChapterDownloadTask extends AsyncTask<Integer, Integer, Boolean>
{

    private final DbWebChapter chapter;
    final ChapterItemClickListener owner;
    private final int chapterIndex;

    ChapterDownloadTask(ChapterItemClickListener chapterItemClickListener, DbWebChapter chapter, int chapterIndex)
    {
        super();
        owner = chapterItemClickListener;

        this.chapter = chapter;
        this.chapterIndex = chapterIndex;
    }

    @Override
    protected Boolean doInBackground(Integer... params)
    {
        return downloadChapter(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        finishDownload(result);
    }

    protected Boolean downloadChapter(Integer params[])
    {

        WebBookDownloadManager.INSTANCE.downloadChapter(owner.activity.siteId, owner.activity.bookId, chapter.webChp, chapterIndex);
        // The result is always true, and finishDownload only passes it on to super, so the viewer
        // is opened whatever the download did.
        return Boolean.valueOf(true);
    }

    protected void finishDownload(Boolean result)
    {
        super.onPostExecute(result);
        // The chapter is looked up again rather than reusing the field, so the viewer gets the
        // record as stored after the download.
        DbWebChapter dbWebChapter = BookDataManager.getInstance().getWebChapter(owner.activity.bookId, owner.activity.siteId, chapterIndex);
        owner.activity.openTextViewer(dbWebChapter);
        owner.activity.hideWaiting();
    }
}
