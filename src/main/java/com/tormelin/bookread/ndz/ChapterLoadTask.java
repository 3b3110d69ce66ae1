/*
 * Background step of ChapterLoader. After a 500 ms pause it detects the chapter's content type
 * and, when no chapter list was passed in, builds one from BookInfo. Each path that returns
 * normally posts exactly one message to resultHandler.
 */
package com.tormelin.bookread.ndz;

import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;

class ChapterLoadTask implements Runnable
{
    final ChapterLoader owner;

    ChapterLoadTask(ChapterLoader loader)
    {
        this.owner = loader;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(500);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }

        owner.contentType = NdzHelper.loadChapter(owner.bookPath, owner.chapterName);
        if (owner.contentType == NdzHelper.TYPE_NONE)
        {
            // Message 0 still ends in an error toast, because the handler checks contentType for
            // TYPE_NONE.
            owner.resultHandler.sendEmptyMessage(0);
        }
        else
        {
            if (owner.chapters == null || owner.chapters.size() == 0) {
                if (!owner.bookInfo.loadBookInfo())
                {
                    owner.resultHandler.sendEmptyMessage(ChapterLoader.MSG_FORMAT_ERROR); // format error
                    return;
                }

                int totalChapters = owner.bookInfo.getTotalChapters();
                if (totalChapters <= 0)
                {
                    owner.resultHandler.sendEmptyMessage(ChapterLoader.MSG_FORMAT_ERROR); // format error
                    return;
                }


                owner.chapters = new ArrayList<String>();
                // Titles are fetched 1-based: with totalChapters 3 but only two parsed names, the
                // third entry becomes an empty string.
                for (int i = 0; i < totalChapters; ++i) {
                    owner.chapters.add(owner.bookInfo.getChapterTitle(i + 1));
                }
            }
            if(owner.location == -2) {
                owner.chapterName =owner.chapters.get(0);
                // A -2 request opens the first chapter, so the content type is recomputed for that
                // chapter.
                owner.contentType = NdzHelper.loadChapter(owner.bookPath, owner.chapterName);
            }

            owner.resultHandler.sendEmptyMessage(0);
        }
    }
}
