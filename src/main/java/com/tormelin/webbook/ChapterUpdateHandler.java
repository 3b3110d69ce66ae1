/*
 * Applies background events to the chapter list screen on the handler's thread. MSG_LIST_READY,
 * sent by ChapterLoaderThread, just refreshes the UI. MSG_CHAPTER_READY carries a DbWebChapter:
 * its progress is shown in the activity's right view, and its file path is written into the
 * matching rows of the flat chapters array and of every page in chapterPages. The current page's
 * adapter is then rebound. Messages for another book or site, or of any other type, are dropped,
 * and exceptions are only printed.
 */
package com.tormelin.webbook;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.sensor.SkinManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.style.ProgressBackground;
import com.fenlevel.swreader.R;

import java.util.Iterator;

class ChapterUpdateHandler extends Handler
{
    final WebBookChapterActivity activity;

    ChapterUpdateHandler(WebBookChapterActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == WebBookChapterActivity.MSG_LIST_READY)
        {
            activity.refreshUi();
        } else
        if(msg.what == WebBookChapterActivity.MSG_CHAPTER_READY)
        {
            try
            {
                if((msg.obj instanceof DbWebChapter))
                {
                    DbWebChapter backgroundChapter = (DbWebChapter)msg.obj;
                    // Book and site ids are compared without regard to case; a message whose
                    // webChp is null or whose ids differ from the open book changes nothing.
                    if(backgroundChapter != null && backgroundChapter.webChp != null && backgroundChapter.bookId.equalsIgnoreCase(activity.bookId) && backgroundChapter.siteId.equalsIgnoreCase(activity.siteId))
                    {
                        // The chapter's price value is used here as a download percentage. Only a
                        // value strictly between 0 and 100 shows the badge, so both 0 and 100 hide
                        // it.
                        int progress = backgroundChapter.webChp.getPrice();
                        if(progress > 0 && progress < 100)
                        {
                            activity.rightView.setVisibility(View.VISIBLE);
                            activity.rightView.setText(formatProgress(progress));
                            activity.rightView.setBackgroundResource(ProgressBackground.forProgress(progress));
                            SkinManager.getInstance().applySkin(activity.rightView, false);
                        } else
                        {
                            activity.rightView.setVisibility(View.GONE);
                        }

                        int seri_number = backgroundChapter.webChp.getSeri_number();
                        // seri_number is used directly as the array index; values at or past the
                        // array length skip this update.
                        if(activity.chapters != null && seri_number < activity.chapters.length)
                        {
                            ChapterItem row = activity.chapters[seri_number];
                            row.setFilePath(backgroundChapter.filePath);
                        }

                        if(activity.chapterPages != null && activity.chapterPages.size() > 0)
                        {
                            // currentPage is 1-based, so page 1 maps to list index 0.
                            activity.currentPageItems = activity.chapterPages.get(activity.currentPage - 1);
                            if(activity.currentPageItems != null)
                            {
                                ChapterItem pageItems[] = activity.currentPageItems;
                                for(ChapterItem chapterItem : pageItems)
                                {
                                    // A chapter id that does not parse as a long stays 0, so such
                                    // a row matches only a chapter whose id is 0.
                                    long chapterId = 0L;
                                    try
                                    {
                                        chapterId = Long.parseLong(chapterItem.getChapterId());
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    if(chapterId == backgroundChapter.webChp.getId())
                                        chapterItem.setFilePath(backgroundChapter.filePath);
                                }

                            }
                            // Rebinds the adapter to the current page with the same focus index,
                            // so the new file paths show at once.
                            activity.chapterAdapter.setData(activity.currentPageItems, activity.focusIndex);
                            activity.chapterAdapter.notifyDataSetChanged();
                            // Walks every page, including the current one again, so rows on other
                            // pages already carry the new path when the user moves to them.
                            Iterator iterator = activity.chapterPages.iterator();
                            do
                            {
                                if(!iterator.hasNext())
                                    break;
                                ChapterItem pageItems[] = (ChapterItem[])iterator.next();
                                for(ChapterItem chapterItem : pageItems)
                                {
                                    long chapterId = 0L;
                                    try
                                    {
                                        chapterId = Long.parseLong(chapterItem.getChapterId());
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    if(chapterId == backgroundChapter.webChp.getId())
                                        chapterItem.setFilePath(backgroundChapter.filePath);
                                }

                            } while(true);
                            return;
                        }
                    }
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        }
    }

    /**
     * Clamps the value to 0..100 before formatting it into the batch_download_progress string; for
     * example, 150 is shown as 100.
     */
    private String formatProgress(int progress)
    {
        if(progress < 0)
        {
            progress = 0;
        } else
        if(progress > 100)
        {
            progress = 100;
        }
        return ApplicationInit.appContext.getString(R.string.batch_download_progress, new Object[] {
            Integer.valueOf(progress)
        });
    }
}
